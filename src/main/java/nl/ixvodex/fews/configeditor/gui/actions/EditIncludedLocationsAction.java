/*
 * Builds and shows an editor for including the selected locations in a location set. Items that
 * already carry a command contribute that command as it is. Plain items are gathered, and the
 * command factory turns them into new edit-included commands. The caller must call setLocation and
 * setLocationSet before the action fires, because actionPerformed reads both fields without
 * checks. After the editor returns 0, every input is committed, but only the newly created
 * commands are passed to the controller.
 */
package nl.ixvodex.fews.configeditor.gui.actions;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;

import nl.ixvodex.fews.castor.LocationComplexType;
import nl.ixvodex.fews.castor.LocationSetComplexType;
import nl.ixvodex.fews.configeditor.gui.LocationCommandListItem;
import nl.ixvodex.fews.configeditor.gui.LocationListItem;
import nl.ixvodex.fews.configeditor.gui.editors.TabbedEditorDialog;
import nl.ixvodex.fews.configeditor.gui.editors.commandinput.CommandInput;
import nl.ixvodex.fews.configeditor.main.ConfigEditorController;

import org.apache.commons.chain.Chain;

public class EditIncludedLocationsAction extends AbstractAction {

    private ConfigEditorController configEditorController;
    private List<LocationListItem> locations;
    private LocationSetComplexType locationSet;

    public EditIncludedLocationsAction(ConfigEditorController application, String text, ImageIcon icon, String desc, Integer mnemonic) {
        super(text, icon);
        putValue(Action.SHORT_DESCRIPTION, desc);
        putValue(Action.MNEMONIC_KEY, mnemonic);
        configEditorController = application;
    }

    public void actionPerformed(ActionEvent e) {

        List<LocationComplexType> editIncludedLocationList = new ArrayList<LocationComplexType>();
        List<Chain> commands = new ArrayList<Chain>();
        // Splits the selection: LocationCommandListItem instances supply their existing command,
        // and all other items supply their location for new commands.
        for (LocationListItem locationItem : locations) {
            if (locationItem instanceof LocationCommandListItem) {
                commands.add(((LocationCommandListItem) locationItem).getCommand());
            } else
                editIncludedLocationList.add(locationItem.getLocation());
        }

        // Create new commands for all locations that have been edited
        List<Chain> includeLocationCommands = new ArrayList<Chain>();
        // With no plain items the factory is not called, and includeLocationCommands stays empty.
        if (editIncludedLocationList.size() >= 1) {
            includeLocationCommands.addAll(configEditorController.getCommandFactory().createEditIncludedLocationCommands(locationSet,
                    editIncludedLocationList));
            commands.addAll(includeLocationCommands);
        }

        List<CommandInput> commandInputList = configEditorController.getCommandFactory().createCommandInputs((List) commands);

        TabbedEditorDialog editorDialog = new TabbedEditorDialog(configEditorController.getFrame(), true);
        // Counts only the plain items, so a selection made up entirely of command items shows
        // "Include 0 location".
        editorDialog.setTitle("Include " + editIncludedLocationList.size() + " location"
                + (editIncludedLocationList.size() >= 2 ? "s" : "") + " in location set with id: " + locationSet.getId());
        editorDialog.setCommandInputs(commandInputList);
        editorDialog.setVisible(true);

        if (0 != editorDialog.getResponse())
            return;

        for (CommandInput input : commandInputList)
            input.commit();

        // Commands from command items were shown in the editor and their inputs committed, but
        // only the new commands are added here.
        configEditorController.addCommands((List) includeLocationCommands);
    }

    public void setLocation(List<LocationListItem> locations) {
        this.locations = locations;
    }

    public void setLocationSet(LocationSetComplexType locationSet) {
        this.locationSet = locationSet;
    }
}
