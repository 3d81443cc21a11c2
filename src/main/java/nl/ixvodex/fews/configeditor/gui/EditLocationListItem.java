/*
 * Wraps an EditLocationCommand as a list item showing the command's edited location, reports type
 * EDITED, and returns the wrapped command with its concrete type from getCommand.
 */
package nl.ixvodex.fews.configeditor.gui;

import nl.ixvodex.fews.configeditor.command.EditLocationCommand;

/** List item for an edited location. */
public class EditLocationListItem extends LocationCommandListItem {
    private EditLocationCommand editLocationCommand;

    public EditLocationListItem(EditLocationCommand editLocationCommand) {
        super(editLocationCommand.getEditedLocation());
        this.editLocationCommand = editLocationCommand;
    }

    @Override
    public EditLocationCommand getCommand() {
        return editLocationCommand;
    }
    
    @Override
    public LocationListItem.Type getType() {
        return LocationListItem.Type.EDITED;
    }
}
