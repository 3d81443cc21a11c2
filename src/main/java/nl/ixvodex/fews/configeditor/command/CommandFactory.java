package nl.ixvodex.fews.configeditor.command;

import java.util.List;

import nl.ixvodex.fews.castor.LocationComplexType;
import nl.ixvodex.fews.castor.LocationSetComplexType;
import nl.ixvodex.fews.configeditor.gui.editors.commandinput.CommandInput;

import org.apache.commons.chain.Command;

/**
 * Creates the commands of the config editor and the inputs with which the user completes them.
 */
public interface CommandFactory {

    List<LocationCommand> createIncludeLocationCommands(LocationSetComplexType locationSet, List<LocationComplexType> locations);

    List<LocationCommand> createEditIncludedLocationCommands(LocationSetComplexType locationSet, List<LocationComplexType> locations);

    List<LocationCommand> createExcludeLocationCommands(LocationSetComplexType locationSet, List<LocationComplexType> locations);

    /**
     * @return count commands, each adding its own new blank location
     */
    List<AddLocationCommand> createAddLocationsCommandInput(int count);

    List<CommandInput> createCommandInputs(List<? extends Command> commands);
}
