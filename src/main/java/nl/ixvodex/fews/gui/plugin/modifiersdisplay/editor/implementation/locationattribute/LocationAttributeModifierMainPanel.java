/*
 * Contract for the two layout panels LocationAttributeEditor builds: run builds the content, and
 * the other methods set or read state afterwards.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.EditorResults;

public interface LocationAttributeModifierMainPanel
{
    /**
     * @return The changes made in the modifier.
     */
    EditorResults getEditorResults();

    boolean isEdited();

    void run();

    void setStateSelectionStartTime(long stateSelectionStartTime);

}
