/*
 * Builds a command chain that only checks that a location is included in a location set, and
 * appends no save step. The constructor takes the location-set check command from the catalog and
 * then adds an inline command. That inline command reads LocationSetsComplexType from the shared
 * context and asks ConfigEditorUtils whether the location is included. The chain goes on when the
 * location is included and throws otherwise.
 */
package nl.ixvodex.fews.configeditor.command;

import nl.ixvodex.fews.castor.LocationComplexType;
import nl.ixvodex.fews.castor.LocationSetComplexType;
import nl.ixvodex.fews.castor.LocationSetsComplexType;
import nl.ixvodex.fews.configeditor.chain.CommandMetaData;
import nl.ixvodex.fews.configeditor.gui.ConfigEditorUtils;

import org.apache.commons.chain.Catalog;
import org.apache.commons.chain.Command;
import org.apache.commons.chain.Context;
import org.apache.log4j.Logger;

/**
 * Edit dependencies of location in location-set
 *
 */
public class EditIncludedLocationCommand extends LocationCommand implements CommandMetaData {

    private static final Logger log = Logger.getLogger(EditIncludedLocationCommand.class);
    /**
     * This is the set whose membership is checked; the location itself is passed to
     * LocationCommand through super(location).
     */
    private LocationSetComplexType locationSet;

    public EditIncludedLocationCommand(LocationSetComplexType locationSet, LocationComplexType location, Catalog catalog) {
        super(location);

        assert locationSet != null;
        this.locationSet = locationSet;

        // Catalog entries are keyed by the class's toString() text, so the command must have been
        // registered under that same key; if it is absent, construction fails at once rather than
        // when the chain runs.
        Command checkLocationSetsCommand = catalog.getCommand(CheckLocationSetsCommand.class.toString());
        if (checkLocationSetsCommand == null) {
            throw new IllegalStateException("CheckLocationSetssCommand not available in Command Catalog");
        } else {
            super.addCommand(checkLocationSetsCommand);
        }

        // This inline check is added after the catalog command, so it runs second and sees the
        // context as the first command left it.
        super.addCommand(new Command() {

            public boolean execute(Context context) throws Exception {
                LocationSetsComplexType locationSets = (LocationSetsComplexType) context.get(LocationSetsComplexType.class);
                if (locationSets == null) {
                    throw new IllegalStateException("Context should contain LocationSetsComplexType.");
                }

                if (ConfigEditorUtils.isLocationIncluded(locationSets, locationSet, location)) {
                    // Returning false lets the chain go on to any later command; under Commons
                    // Chain, returning true would end processing.
                    return false;

                } else {
                    // A location that is not included aborts the chain with this exception instead
                    // of returning a result.
                    throw new IllegalArgumentException("Location (id: " + location.getId()
                            + ") is not included in LocationSet (id: " + locationSet.getId() + ")");
                }
            }

        });
    }

    public LocationSetComplexType getLocationSet() {
        return locationSet;
    }

    /**
     * @return true
     */
    @Override
    public boolean isVisible() {
        return true;
    }

    /**
     * @return "Edit dependencies of location (id=XXXXX) included in location set (id=YYYY)"
     */
    @Override
    public String toString() {
        return "Edit dependencies of location (id=" + location.getId() + ") included in location set (id=" + locationSet.getId() + ")";
    }

}
