/*
 * Includes the selected locations in a location set and drops exclude commands the session already
 * holds for them. Each item is sorted: an exclude command is marked for removal, while add, edit
 * and plain items supply their location for new include commands. When at least one location was
 * gathered, an editor shows the new commands, and a 0 response commits the inputs and adds the
 * commands to the controller. The collected exclude commands are removed afterwards. setLocation
 * and setLocationSet must be called before the action fires.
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
import nl.ixvodex.fews.configeditor.gui.AddLocationListItem;
import nl.ixvodex.fews.configeditor.gui.EditLocationListItem;
import nl.ixvodex.fews.configeditor.gui.ExcludeLocationListItem;
import nl.ixvodex.fews.configeditor.gui.LocationCommandListItem;
import nl.ixvodex.fews.configeditor.gui.LocationListItem;
import nl.ixvodex.fews.configeditor.gui.editors.TabbedEditorDialog;
import nl.ixvodex.fews.configeditor.gui.editors.commandinput.CommandInput;
import nl.ixvodex.fews.configeditor.main.ConfigEditorController;

import org.apache.commons.chain.Chain;
import org.apache.commons.chain.Command;
import org.apache.log4j.Logger;

public class IncludeLocationAction extends AbstractAction {

    private static final Logger log = Logger.getLogger(IncludeLocationAction.class);
    private ConfigEditorController configEditorController;
    private List<LocationListItem> locations;
    private LocationSetComplexType locationSet;

    public IncludeLocationAction(ConfigEditorController application, String text, ImageIcon icon, String desc, Integer mnemonic) {
        super(text, icon);
        putValue(Action.SHORT_DESCRIPTION, desc);
        putValue(Action.MNEMONIC_KEY, mnemonic);
        configEditorController = application;
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        List<LocationComplexType> includeLocationList = new ArrayList<LocationComplexType>();
        List<Command> removeCommandList = new ArrayList<Command>();

        // Collect all items that need to be removed, if the item id has been
        // created in the same session, then proceed to update that command
        for (LocationListItem locationItem : locations) {
            if (locationItem instanceof LocationCommandListItem) {
                // An item excluded in this session only loses its exclude command, and its
                // location is not gathered for a new include.
                if (locationItem instanceof ExcludeLocationListItem) {
                    removeCommandList.add(((ExcludeLocationListItem) locationItem).getCommand());
                } else if (locationItem instanceof AddLocationListItem) {
                    // The item's own command is kept, and only its location is gathered for a new
                    // include command.
                    includeLocationList.add(locationItem.getLocation());
                } else if (locationItem instanceof EditLocationListItem) {
                    includeLocationList.add(locationItem.getLocation());
                } else {
                    // Any other command item type is logged and skipped, so it is neither removed
                    // nor included.
                    log.error("Cannot remove locationItem, unexpected type: " + locationItem.getClass());
                }
            } else { // Not yet included in this session, so no problem to move
                includeLocationList.add(locationItem.getLocation());
            }

        }
        
        // When only exclude items were selected, no editor appears and the code goes straight to
        // removing their commands.
        if (includeLocationList.size() >= 1) {


        // Now create the new include location commands
        List<? extends Chain> includeLocationCommands = configEditorController.getCommandFactory().createIncludeLocationCommands(locationSet, includeLocationList);
        // Proceed to store the new commands, optional edit then store
        List<CommandInput> commandInputList = configEditorController.getCommandFactory().createCommandInputs((List) includeLocationCommands);

        TabbedEditorDialog editorDialog = new TabbedEditorDialog(configEditorController.getFrame(), true);
        // Plural from 2 up: one location gives "Include 1 location in location set with id: "
        // followed by the set's id.
        editorDialog.setTitle("Include " + includeLocationList.size() + " location" + (includeLocationList.size() >= 2 ? "s" : "") + " in location set with id: " + locationSet.getId());
        editorDialog.setCommandInputs(commandInputList);
        editorDialog.setVisible(true);

        // Returning here on any response but 0 also skips the removal of the exclude commands
        // below, so cancelling changes nothing.
        if (0 != editorDialog.getResponse())
            return;

        for (CommandInput input : commandInputList)
            input.commit();

        // The new include commands are added before the old exclude commands are removed.
        configEditorController.addCommands((List) includeLocationCommands);
        }
        // Now remove the old commands
        configEditorController.removeCommands(removeCommandList);

    }

    public void setLocation(List<LocationListItem> locations) {
        this.locations = locations;
    }

    public void setLocationSet(LocationSetComplexType locationSet) {
        this.locationSet = locationSet;
    }
}
