/*
 * Table model for location attribute modifier values that adds result collection, edit tracking,
 * column width and original-column queries, a selection start time and bulk operations.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.tabellayout;

import javax.swing.table.TableModel;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.LocationAttributeOperation;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.LocationAttributeEditorResults;
import nl.ixvodex.util.Clasz;

public interface LocationAttributeModifierModel extends TableModel {

    /**
     * Typed class handle; TableLayoutMainPanel calls removeNull through it on its array of these
     * models.
     */
    Clasz<LocationAttributeModifierModel> clasz = Clasz.get(LocationAttributeModifierModel.class);

    public LocationAttributeEditorResults getResults();

    public boolean isEdited();

    public int getColumnWidth(int column);

    public boolean isOriginalColumn(int column);

    public void setStateSelectionStartTime(long selectionStartTime);

    public void applyOperationToAllEditableValues(LocationAttributeOperation operator);
}
