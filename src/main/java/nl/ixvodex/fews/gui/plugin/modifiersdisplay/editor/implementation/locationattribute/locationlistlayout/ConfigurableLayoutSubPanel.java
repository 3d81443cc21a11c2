/*
 * Contract the main panel relies on: build with run(), then report edits and results. getColumn
 * and getTotalWidthPanel let the panels in one column share a width.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.locationlistlayout;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.LocationAttributeEditorResults;

public interface ConfigurableLayoutSubPanel
{
	void run();

	void setStateSelectionStartTime( long stateSelectionStartTime );

	LocationAttributeEditorResults getEditorResults();

	boolean isEdited();

	int getColumn();

	int getTotalWidthPanel();

	void setTitle( String title );
}
