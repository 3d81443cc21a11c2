package nl.ixvodex.fews.configeditor.gui.actions;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;

import nl.ixvodex.fews.castor.LocationComplexType;
import nl.ixvodex.fews.castor.LocationSetComplexType;
import nl.ixvodex.fews.configeditor.gui.EditIncludedLocationListItem;
import nl.ixvodex.fews.configeditor.gui.IncludeLocationListItem;
import nl.ixvodex.fews.configeditor.gui.LocationCommandListItem;
import nl.ixvodex.fews.configeditor.gui.LocationListItem;
import nl.ixvodex.fews.configeditor.main.ConfigEditorController;

import org.apache.commons.chain.Command;
import org.apache.log4j.Logger;

/**
 * Moves the selected locations to the location set's exclusions without a dialog. Both setters
 * must be called before the action fires.
 */
public class ExcludeLocationAction extends AbstractAction {

    private static final Logger log = Logger.getLogger(ExcludeLocationAction.class);
    private ConfigEditorController configEditorController;
    private List<LocationListItem> locations;
    private LocationSetComplexType locationSet;

    public ExcludeLocationAction(ConfigEditorController application, String text, ImageIcon icon, String desc, Integer mnemonic) {
        super(text, icon);

        putValue(Action.SHORT_DESCRIPTION, desc);
        putValue(Action.MNEMONIC_KEY, mnemonic);
        configEditorController = application;

    }

    @Override
    public void actionPerformed(ActionEvent e) {

        List<LocationComplexType> excludeLocationList = new ArrayList<LocationComplexType>();
        List<Command> removeCommandList = new ArrayList<Command>();

        // Collect all items that need to be removed, if the item id has been
        // created in the same session, then proceed to update that command
        for (LocationListItem locationItem : locations) {
            // An item with a command was changed in this session. Its command is dropped rather
            // than stacked under an exclusion.
            if (locationItem instanceof LocationCommandListItem) {
                // Undoing the include command is enough, so no exclusion is created for it.
                if (locationItem instanceof IncludeLocationListItem) {
                    // Original item has to be removed
                    removeCommandList.add(((IncludeLocationListItem) locationItem).getCommand());
                } else if (locationItem instanceof EditIncludedLocationListItem) {
                    // Original item has to be removed
                    removeCommandList.add(((EditIncludedLocationListItem) locationItem).getCommand());
                    // Now add the item with adjusted value for inclusion in the
                    // NEW command
                    excludeLocationList.add(locationItem.getLocation());
                } else {
                    // Other command item types are logged and skipped. They are neither removed
                    // nor excluded.
                    log.error("Cannot remove locationItem, unexpected type: " + locationItem.getClass().toString());
                }

            } else { // Not yet included in this session, so no problem to move
                // Plain items have no pending command, so they only need an exclusion.
                excludeLocationList.add(locationItem.getLocation());

            }

        }

        // Now create the new exclude location commands
        List<? extends Command> commands = configEditorController.getCommandFactory().createExcludeLocationCommands(locationSet, excludeLocationList);
        // The new commands are added before the old ones are removed. The factory is called even
        // when the list is empty.
        configEditorController.addCommands(commands);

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
