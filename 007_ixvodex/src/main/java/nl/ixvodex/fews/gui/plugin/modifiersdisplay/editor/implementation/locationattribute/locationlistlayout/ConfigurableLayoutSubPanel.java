/*
 * Contract for each cell of the configurable layout. ConfigurableLayoutMainPanel calls run() once,
 * then forwards state time, edit checks, commits and result collection.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.locationlistlayout;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.LocationAttributeEditorResults;

public interface ConfigurableLayoutSubPanel {
    void run();
    void setStateSelectionStartTime(long startTime);
    LocationAttributeEditorResults getEditorResults();
    boolean isEdited();
    int getColumn();
    int getTotalWidthPanel();
    void setTitle(String title);
    void commitEdit();
}
