/*
 * Wraps an EditIncludedLocationCommand as a list item that shows the command's location, reports
 * type EDIT_INCLUDED so lists can tell it from other command items, and returns the command with
 * its concrete type.
 */
package nl.ixvodex.fews.configeditor.gui;

import nl.ixvodex.fews.configeditor.command.EditIncludedLocationCommand;

/** Special list item for included location editing. */
public class EditIncludedLocationListItem extends LocationCommandListItem {
    private EditIncludedLocationCommand excludeLocationCommand;

    public EditIncludedLocationListItem(EditIncludedLocationCommand editIncludedLocationCommand) {
        super(editIncludedLocationCommand.getLocation());
        this.excludeLocationCommand = editIncludedLocationCommand;
    }

    @Override
    public EditIncludedLocationCommand getCommand() {
        return excludeLocationCommand;
    }

    @Override
    public LocationListItem.Type getType() {
        return LocationListItem.Type.EDIT_INCLUDED;    
    }
}
