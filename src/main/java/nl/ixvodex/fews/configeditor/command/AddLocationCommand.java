/*
 * Places the shared check and save commands from the catalog around an inline step that validates
 * and adds one location. The inline step reads the locations from the chain context under the
 * LocationsComplexType class key, so they must be in the context by the time it runs. The catalog
 * is used only during construction.
 */
package nl.ixvodex.fews.configeditor.command;

import nl.ixvodex.fews.castor.LocationComplexType;
import nl.ixvodex.fews.castor.LocationsComplexType;
import nl.ixvodex.fews.configeditor.chain.CommandMetaData;
import nl.ixvodex.fews.configeditor.gui.ConfigEditorUtils;

import org.apache.commons.chain.Catalog;
import org.apache.commons.chain.Command;
import org.apache.commons.chain.Context;
import org.apache.log4j.Logger;

/**
 * Chain of three steps: check the locations, add the new location, then save. The location is
 * filled in by the user after the command is created, so it is read only when the chain runs.
 */
public class AddLocationCommand extends LocationCommand implements CommandMetaData {

    private static final Logger log = Logger.getLogger(AddLocationCommand.class);

    public AddLocationCommand(LocationComplexType location, Catalog catalog) {
        super(location);

        // Commands are looked up by the string form of their class, for example "class
        // nl.ixvodex.fews.configeditor.command.CheckLocationsCommand". If a command is missing,
        // construction fails rather than execution.
        Command checkLocationsCommand = catalog.getCommand(CheckLocationsCommand.class.toString());
        if (checkLocationsCommand == null) {
            throw new IllegalStateException("CheckLocationsCommand not available in Command Catalog");
        }
        super.addCommand(checkLocationsCommand);

        super.addCommand(new Command() {
            public boolean execute(Context context) throws Exception {
                LocationsComplexType locations = (LocationsComplexType) context.get(LocationsComplexType.class);
                if (locations == null) {
                    throw new IllegalStateException("Context should contain LocationsComplexType.");
                }
                // A null or empty id is rejected before the duplicate check, so doesLocationExist
                // is only asked about locations that have an id.
                if (location.getId() == null || location.getId().length() == 0) {
                    throw new IllegalArgumentException("A new location must have an id.");
                }
                // Ids are unique within the locations; an existing id is never overwritten.
                if (ConfigEditorUtils.doesLocationExist(locations, location)) {
                    throw new IllegalArgumentException("Location (id: " + location.getId() + ") already exists so cannot be added.");
                }
                if (location.getParentLocationId() != null && location.getParentLocationId().length() == 0) {
                    location.setParentLocationId(null); // prevent storing parentid of length zero
                }
                if (log.isDebugEnabled()) {
                    log.debug("Adding Location with id: " + location.getId());
                }
                // Reached only after every check has passed, so a rejected location is never added
                // to the locations.
                locations.addLocation(location);
                return false;
            }
        });

        // Registered last, after the add step, so saving follows the addition.
        Command saveLocationsCommand = catalog.getCommand(SaveLocationsCommand.class.toString());
        if (saveLocationsCommand == null) {
            throw new IllegalStateException("SaveLocationsCommand not available in Command Catalog");
        }
        super.addCommand(saveLocationsCommand);
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public String toString() {
        // Uses the id as it is when called, which may still be null before the user has filled it
        // in.
        return "Add location with id: " + location.getId();
    }
}
