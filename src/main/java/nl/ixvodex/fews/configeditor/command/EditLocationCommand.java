/*
 * Replaces one location in the locations configuration with an edited copy that has the same id,
 * as a chain of three commands. The chain first runs the catalog's check command, then
 * DoEditLocationCommand, which swaps the two objects inside the LocationsComplexType taken from
 * the context, then the catalog's save command. Because a thrown exception ends a Commons Chain
 * run, the save step is reached only when the swap succeeds. hasChanged compares the two copies
 * field by field and does not touch the context.
 */
package nl.ixvodex.fews.configeditor.command;

import nl.ixvodex.fews.castor.LocationComplexType;
import nl.ixvodex.fews.castor.LocationsComplexType;
import nl.ixvodex.fews.configeditor.chain.CommandMetaData;
import nl.ixvodex.fews.configeditor.chain.ReadableChain;
import nl.ixvodex.fews.configeditor.gui.ConfigEditorUtils;

import org.apache.commons.chain.Catalog;
import org.apache.commons.chain.Command;
import org.apache.commons.chain.Context;
import org.apache.log4j.Logger;

public class EditLocationCommand extends ReadableChain implements CommandMetaData {

    private static final Logger log = Logger.getLogger(EditLocationCommand.class);
    /**
     * This is the entry removed from the locations list at run time, so it must be the object the
     * list actually holds.
     */
    private LocationComplexType originalLocation;
    /**
     * This copy is added in place of the original; its parent id may be rewritten to null while
     * the chain runs.
     */
    private LocationComplexType editedLocation;

    public EditLocationCommand(LocationComplexType location, LocationComplexType editedLocation, Catalog catalog) {
        assert location != null;
        assert editedLocation != null;

        // Equal ids are required so that an edit can never rename a location; an original with a
        // null id would throw a NullPointerException here.
        if(!location.getId().equals(editedLocation.getId())) {
            throw new IllegalArgumentException("Id's of original and updated location must equal.");
        }
        this.originalLocation = location;
        this.editedLocation = editedLocation;

        Command checkLocationsCommand = catalog.getCommand(CheckLocationsCommand.class.toString());
        if (checkLocationsCommand == null) {
            throw new IllegalStateException("CheckLocationsCommand not available in Command Catalog");
        } else {
            super.addCommand(checkLocationsCommand);
        }

        // The order is check, then edit, then save; the save command runs only if the edit step
        // returns false without throwing.
        super.addCommand(new DoEditLocationCommand());

        Command saveLocationsCommand = catalog.getCommand(SaveLocationsCommand.class.toString());
        if (saveLocationsCommand == null) {
            throw new IllegalStateException("SaveLocationsCommand not available in Command Catalog");
        } else {
            super.addCommand(saveLocationsCommand);
        }

    }

    public LocationComplexType getOriginalLocation() {
        return originalLocation;
    }

    public LocationComplexType getEditedLocation() {
        return editedLocation;
    }

    private final class DoEditLocationCommand implements Command {

        public boolean execute(Context context) throws Exception {
            LocationsComplexType locations = (LocationsComplexType) context.get(LocationsComplexType.class);
            if (locations == null) {
                throw new IllegalStateException("Context should contain LocationsComplexType.");
            }

            // Parent id rules: a null parent is left alone, an empty string is turned into null,
            // and any other value must name a location in the same list. For example, a parent
            // "P1" with no location "P1" throws before the list is changed.
            if(editedLocation.getParentLocationId() != null) {
                if(editedLocation.getParentLocationId().length() == 0) {
                    editedLocation.setParentLocationId(null); //prevent storing parentid of length zero
                } else {
                    if (null == ConfigEditorUtils.findLocation(locations, editedLocation.getParentLocationId())) {
                        throw new IllegalArgumentException("Location (id: " + editedLocation.getId() + "). \n"
                                + "Parent location (id: " + editedLocation.getParentLocationId() + ") does not exist! \n"
                                + "Either remove id or insert a valid one.");
                    }
                }
            }

            if (log.isDebugEnabled()) {
                log.debug("Updating Location with id: " + originalLocation.getId());
            }
            // Removing before adding means a failed removal leaves the list unchanged and never
            // produces a duplicate entry.
            if (locations.removeLocation(originalLocation)) {
                locations.addLocation(editedLocation);
            } else {
                throw new IllegalArgumentException("Location (id: " + originalLocation.getId() + ") does not exist so cannot be updated.");
            }
            // Returning false passes control on to the save command.
            return false;
        }
    }

    /**
     * @return true
     */
    @Override
    public boolean isVisible() {
        return true;
    }

    /**
     * @return "Update location with id: 'id'"
     */
    @Override
    public String toString() {
        return "Update location with id: " + originalLocation.getId();
    }

    public boolean hasChanged() {
        // Each string field is compared null-safely: two nulls count as equal, and a single null
        // counts as a change.
        if(!(originalLocation.getId() == null ? editedLocation.getId() == null : originalLocation.getId().equals(editedLocation.getId()))) return true;
        if(!(originalLocation.getDescription() == null ? editedLocation.getDescription() == null : originalLocation.getDescription().equals(editedLocation.getDescription()))) return true;
        if(!(originalLocation.getDescription() == null ? editedLocation.getDescription() == null : originalLocation.getDescription().equals(editedLocation.getDescription()))) return true;
        if(!(originalLocation.getName() == null ? editedLocation.getName() == null : originalLocation.getName().equals(editedLocation.getName()))) return true;
        if(!(originalLocation.getParentLocationId() == null ? editedLocation.getParentLocationId() == null : originalLocation.getParentLocationId().equals(editedLocation.getParentLocationId()))) return true;
        if(!(originalLocation.getShortName() == null ? editedLocation.getShortName() == null : originalLocation.getShortName().equals(editedLocation.getShortName()))) return true;
        if(!(originalLocation.getToolTip() == null ? editedLocation.getToolTip() == null : originalLocation.getToolTip().equals(editedLocation.getToolTip()))) return true;
        // Double.compare treats NaN as equal to NaN and tells 0.0 apart from -0.0, which plain ==
        // would not do.
        if(Double.compare(originalLocation.getX(), editedLocation.getX()) != 0) return true;
        if(Double.compare(originalLocation.getY(), editedLocation.getY()) != 0) return true;
        // If the original has no Z, the location has changed exactly when the edited copy has one;
        // otherwise the two Z values are compared.
        if(!originalLocation.hasZ() ? editedLocation.hasZ() : Double.compare(originalLocation.getZ(), editedLocation.getZ()) != 0) return true;

        return false;
    }
}
