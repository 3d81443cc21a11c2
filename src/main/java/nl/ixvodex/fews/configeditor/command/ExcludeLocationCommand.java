/*
 * Excludes a location from a location set by removing the choice element that includes it. This
 * runs as a three-step chain: a check command and a save command from the catalog surround the
 * removal step. Both catalog lookups happen in the constructor, so a missing command fails when
 * the command is built, not when it runs. The removal step needs the full LocationSetsComplexType
 * in the chain context, stored under its Class object as key.
 */
package nl.ixvodex.fews.configeditor.command;

import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.castor.LocationComplexType;
import nl.ixvodex.fews.castor.LocationSetComplexType;
import nl.ixvodex.fews.castor.LocationSetComplexTypeChoice;
import nl.ixvodex.fews.castor.LocationSetsComplexType;
import nl.ixvodex.fews.configeditor.chain.CommandMetaData;
import nl.ixvodex.fews.configeditor.gui.ConfigEditorUtils;

import org.apache.commons.chain.Catalog;
import org.apache.commons.chain.Command;
import org.apache.commons.chain.Context;
import org.apache.log4j.Logger;

/**
 * Removes the location set element that defines this location on top level of
 * <code>LocationSetComplexTypeChoice</code> This way certain locations can be
 * unselected. Note that the location cannot be removed on any nested level,
 * because we do not know if the location is also included higher in the
 * LocationSets hierarchy.
 */

public class ExcludeLocationCommand extends LocationCommand implements
        CommandMetaData {

    private static final Logger log = Logger
            .getLogger(ExcludeLocationCommand.class);

    /**
     * This is the set whose choice list the removal step edits; it is also used in the messages
     * and in toString.
     */
    private LocationSetComplexType locationSet;

    public ExcludeLocationCommand(LocationSetComplexType locationSet,
            LocationComplexType location, Catalog catalog) {

        super(location);
        assert locationSet != null;

        this.locationSet = locationSet;

        // The catalog key is Class.toString(), which is "class " followed by the fully qualified
        // name, so the command must be registered under exactly that string.
        Command checkLocationSetsCommand = catalog
                .getCommand(CheckLocationSetsCommand.class.toString());
        if (checkLocationSetsCommand == null) {
            throw new IllegalStateException(
                    "CheckLocationSetssCommand not available in Command Catalog");
        }

        // Added before the removal step, so the check runs first.
        super.addCommand(checkLocationSetsCommand);

        super.addCommand(new Command() {

            public boolean execute(Context context) throws Exception {

                // The context is read by Class key, and a missing entry is an error rather than
                // being treated as an empty collection.
                LocationSetsComplexType locationSets = (LocationSetsComplexType) context
                        .get(LocationSetsComplexType.class);

                if (locationSets == null) {
                    throw new IllegalStateException(
                            "Context should contain LocationSetsComplexType.");
                }

                // findIncludedLocation fills this list. The code treats one entry as a direct
                // inclusion in locationSet and more than one as an inclusion reached through
                // nested sets.
                List<LocationSetComplexTypeChoice> locatorList = new ArrayList<LocationSetComplexTypeChoice>();

                if (!ConfigEditorUtils.findIncludedLocation(locationSets, locationSet, location,
                        locatorList)) {
                    throw new IllegalArgumentException(
                            "Location (id: "
                                    + location.getId()
                                    + ") is cannot be excluded from LocationSet (id: "
                                    + locationSet.getId()
                                    + ") because it currently is not included.");
                }

                // Nested inclusions are refused, so the removal below runs only when the list
                // holds exactly one element.
                if (locatorList.size() > 1) {
                    throw new UnsupportedOperationException(
                            "Excluding locations from nested locationSets is not supported.");
                }

                if (log.isDebugEnabled()) {
                    log.debug("Excluding location (id= " + location.getId()
                            + ") from location set (id=" + locationSet.getId()
                            + ")");
                }

                // Removes the one located choice element from locationSet itself.
                locationSet.removeLocationSetComplexTypeChoice(locatorList
                        .get(0));
                // Returning false lets the chain go on to the save step.
                return false;
            }
        });

        // Added last, so saving happens only after the removal step has run.
        Command saveLocationSetsCommand = catalog
                .getCommand(SaveLocationSetsCommand.class.toString());
        if (saveLocationSetsCommand == null) {
            throw new IllegalStateException(
                    "SaveLocationSetsCommand not available in Command Catalog");
        }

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
        return "Exclude location (id= " + location.getId()
                + ") from location set (id=" + locationSet.getId() + ")";
    }
}
