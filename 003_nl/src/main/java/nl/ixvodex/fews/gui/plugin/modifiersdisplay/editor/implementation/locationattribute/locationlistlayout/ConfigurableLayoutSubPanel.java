/*
 * Contract for each sub-panel of the configurable layout: the main panel calls run once, then
 * passes state time, edit checks, result collection and commits on to it. clasz supplies typed
 * empty arrays.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.locationlistlayout;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.LocationAttributeEditorResults;
import nl.ixvodex.util.Clasz;

public interface ConfigurableLayoutSubPanel {
	public static final Clasz<ConfigurableLayoutSubPanel> clasz = Clasz.get(ConfigurableLayoutSubPanel.class);
    void run();

    void setStateSelectionStartTime(long startTime);

    LocationAttributeEditorResults getEditorResults();

    boolean isEdited();

    int getColumn();

    int getTotalWidthPanel();

    void setTitle(String title);

    void commitEdit();
}
