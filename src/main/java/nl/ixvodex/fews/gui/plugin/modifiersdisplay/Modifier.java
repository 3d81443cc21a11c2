/*
 * Base for the modifiers shown in the display. It wraps a ModifierDescriptor that holds the name,
 * description, enabled flag and enabled period, and forwards those getters and setters to it, so
 * changes land in the descriptor itself. The constructor resolves the editor type from the type
 * name, and subclasses supply getModifierPeriod. A static comparator orders modifiers new to old
 * by delegating to the descriptors' comparator.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay;

import java.util.Comparator;

import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.util.modifiers.ModifierEditorType;
import nl.ixvodex.util.Period;

public abstract class Modifier implements SummaryModifier {

    /**
     * Sorts modifiers from new to old, based on their descriptors.
     */
    public static final Comparator newToOldComparator = new NewToOldComparator();

    private final ModifierDescriptor descriptor;

    /** Editor type of this modifier, looked up by the modifier type name. */
    protected ModifierEditorType modifierEditorType;

    /**
     * Returns the period for which the modifier is valid.
     * 
     * @return <code>Period</code> in which the modifier should be applied.
     */
    public abstract Period getModifierPeriod();

    /**
     * Both arguments are required. The descriptor is kept for the modifier's lifetime, while
     * modifierEditorType is protected and can still be reassigned by subclasses.
     */
    public Modifier(final ModifierDescriptor descriptor, final String type) {
        if (descriptor == null) { throw new IllegalArgumentException("descriptor == null"); }
        if (type == null) { throw new IllegalArgumentException("type == null"); }
        this.descriptor = descriptor;
        modifierEditorType = ModifierEditorType.getByName(type);
    }

    public String getModifierTypeId() {
    	return modifierEditorType.getName();
    }
    
    public void setName(final String name) {
        if (name == null) { throw new IllegalArgumentException("name == null"); }
        descriptor.setName(name);
    }

    public ModifierEditorType getModifierEditorType() {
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

    public void setActive(final boolean enabled) {
        descriptor.setEnabled(enabled);
    }

    public String getDescription() {
        return descriptor.getDescription();
    }

    public ModifierDescriptor getDescriptor() {
        return descriptor;
    }

    /** The modifier of the given descriptor (the same instance), or null. */
    public static Modifier getModifier(final Modifier[] modifiers, final ModifierDescriptor modifierDescriptor) {
        for (final Modifier modifier : modifiers) {
            // Matches by reference rather than equals, so an equal but distinct descriptor is not
            // found; the first match in array order wins.
            if (modifier.descriptor == modifierDescriptor)
                return modifier;
        }
        return null;
    }

    private static class NewToOldComparator implements Comparator {
        @Override
		public int compare(Object o1, Object o2) {
            // The same object compares as equal before any type check; otherwise both arguments
            // must be Modifiers, or an IllegalArgumentException is thrown.
            if (o1 == o2) { return 0; }

            if (!(o1 instanceof Modifier) || !(o2 instanceof Modifier)) { throw new IllegalArgumentException(
                    "Only can compare instances of class  ModifierDescriptor"); }

            final Modifier item1 = (Modifier) o1;
            final Modifier item2 = (Modifier) o2;

            final ModifierDescriptor a = item1.getDescriptor();
            final ModifierDescriptor b = item2.getDescriptor();

            // The ordering comes entirely from the descriptors, so modifiers whose descriptors
            // compare as equal also compare as equal.
            return ModifierDescriptor.NEW_TO_OLD_COMPARATOR.compare(a, b);
        }
    }
}
