/*
 * Combo box entry that holds either a message or a modifier; toString shows the message when one
 * is set and otherwise the modifier's name. The message-only entry returns null from getModifier.
 */
package nl.ixvodex.fews.gui.plugin.whatif.view.tabbedpane.table;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.Modifier;

public class ModifierComboBoxItem {
    private Modifier modifier;
    private String message;

    public ModifierComboBoxItem(String nothingSelected) {
        this.message = nothingSelected;
    }

    public ModifierComboBoxItem(Modifier selectableModifier) {
        this.modifier = selectableModifier;
    }

    @Override
    public String toString() {
        if (message != null) {
            return message;
        }
        return modifier.getName();
    }

    public Modifier getModifier() {
        return modifier;
    }
}
