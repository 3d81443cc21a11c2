/*
 * Contract for a layout panel hosted by the editor: built by run(), then queried for edits,
 * results and state time.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.EditorResults;

public interface LocationAttributeModifierMainPanel {
    EditorResults getEditorResults();
    boolean isEdited();
    void run();
    void setStateSelectionStartTime(long startTime);
    void commitEdits();
}
