/*
 * Declares the actions on Modifier objects: deleting or copying several, toggling one, emptying
 * the modifier panel and setting the one being edited.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.Modifier;

/**
 * Interface to interact with implementing
 * class.
 *
 */
public interface CopyDeleteActivateModel {
    void deleteModifiers(Modifier[] modifiers);

    void toggle(Modifier modifiers);

    void copyModifiers(Modifier[] modifiers, boolean deactivate);

    void emptyModifierPanel();

    void setEditableModifier(Modifier modifier);
}
