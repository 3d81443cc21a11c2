/*
 * List item for a location added by an AddLocationCommand: it takes the location from the command,
 * keeps the command for retrieval and always reports the ADDED type.
 */
package nl.ixvodex.fews.configeditor.gui;

import nl.ixvodex.fews.configeditor.command.AddLocationCommand;

public class AddLocationListItem
    extends LocationCommandListItem {

  private AddLocationCommand addLocationCommand;


  public AddLocationListItem(AddLocationCommand addLocationCommand) {

    super(addLocationCommand.getLocation());
    this.addLocationCommand = addLocationCommand;
  }


  public AddLocationCommand getCommand() {

    return addLocationCommand;
  }


  public LocationListItem.Type getType() {

    return LocationListItem.Type.ADDED;
  }
}
