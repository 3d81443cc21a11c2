/*
 * Builds a chain of the catalog's location sets check, an include step, and the catalog's save
 * command, all sharing one context. The include step reads the location sets from the context only
 * to test whether the location is already included. It changes only the given location set.
 */
package nl.ixvodex.fews.configeditor.command;

import nl.ixvodex.fews.castor.LocationComplexType;
import nl.ixvodex.fews.castor.LocationSetComplexType;
import nl.ixvodex.fews.castor.LocationSetComplexTypeChoice;
import nl.ixvodex.fews.castor.LocationSetComplexTypeChoiceItem;
import nl.ixvodex.fews.castor.LocationSetsComplexType;
import nl.ixvodex.fews.configeditor.chain.CommandMetaData;
import nl.ixvodex.fews.configeditor.gui.ConfigEditorUtils;

import org.apache.commons.chain.Catalog;
import org.apache.commons.chain.Command;
import org.apache.commons.chain.Context;
import org.apache.log4j.Logger;

/**
 * Adds a top level locationId element for the location to the location set. Chain order is check,
 * include, save.
 */
public class IncludeLocationCommand extends LocationCommand implements CommandMetaData {

    private static final Logger log = Logger.getLogger(IncludeLocationCommand.class);

    /**
     * The set that receives the new entry; the include step captures the constructor's parameter,
     * which refers to this same object.
     */
    private LocationSetComplexType locationSet;

    public IncludeLocationCommand(LocationSetComplexType locationSet, LocationComplexType location, Catalog catalog) {
        super(location);
        assert locationSet != null;
        this.locationSet = locationSet;

        // Looked up by the class's toString; failing here stops construction instead of a later
        // run.
        Command checkLocationSetsCommand = catalog.getCommand(CheckLocationSetsCommand.class.toString());
        if (checkLocationSetsCommand == null) {
            throw new IllegalStateException("CheckLocationSetsCommand not available in Command Catalog");
        }
        super.addCommand(checkLocationSetsCommand);

        super.addCommand(new Command() {
            public boolean execute(Context context) throws Exception {
                LocationSetsComplexType locationSets = (LocationSetsComplexType) context.get(LocationSetsComplexType.class);
                if (locationSets == null) {
                    throw new IllegalStateException("Context should contain LocationSetsComplexType.");
                }
                // Throws instead of adding a second entry; the exception ends the chain before the
                // save can run.
                if (ConfigEditorUtils.isLocationIncluded(locationSets, locationSet, location)) {
                    throw new IllegalArgumentException("Location (id: " + location.getId()
                            + ") is already included in LocationSet (id: " + locationSet.getId() + ")");
                }
                if (log.isDebugEnabled()) {
                    log.debug("Including location (id= " + location.getId() + ") in location set (id=" + locationSet.getId() + ")");
                }
                // The new entry carries only the location id, wrapped in a choice item and a
                // choice.
                LocationSetComplexTypeChoiceItem item = new LocationSetComplexTypeChoiceItem();
                item.setLocationId(location.getId());
                LocationSetComplexTypeChoice choice = new LocationSetComplexTypeChoice();
                choice.setLocationSetComplexTypeChoiceItem(item);
                // Appended after the set's existing entries.
                locationSet.addLocationSetComplexTypeChoice(choice);
                // Returning false lets the chain go on to the save.
                return false;
            }
        });

        Command saveLocationSetsCommand = catalog.getCommand(SaveLocationSetsCommand.class.toString());
        if (saveLocationSetsCommand == null) {
            throw new IllegalStateException("SaveLocationSetsCommand not available in Command Catalog");
        }
        // Added last so that it saves the location set after the new entry is added.
        super.addCommand(saveLocationSetsCommand);
    }

    public LocationSetComplexType getLocationSet() {
        return locationSet;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public String toString() {
        return "Include location (id= " + location.getId() + ") in location set (id=" + locationSet.getId() + ")";
    }
}
