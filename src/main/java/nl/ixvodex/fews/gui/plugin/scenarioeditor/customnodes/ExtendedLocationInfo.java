/*
 * Location tree node that can also carry an added extended location. The one-argument constructor
 * leaves that location null, and the setter can add or replace it later. The node text is the
 * inherited location name, with the added location's name in parentheses when one is present.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes;

import nl.ixvodex.fews.gui.explorer.ExplorerLocation;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.extlocation.AddedExtendedLocation;

public class ExtendedLocationInfo extends LocationInfo {
    private AddedExtendedLocation addedLocation;

    public ExtendedLocationInfo(ExplorerLocation explorerLocation) {
        this(explorerLocation, null);
    }

    public ExtendedLocationInfo(ExplorerLocation explorerLocation, AddedExtendedLocation addedLocation) {
        super(explorerLocation);
        this.addedLocation = addedLocation;
    }

    public AddedExtendedLocation getAddedLocation() {
        return addedLocation;
    }

    public void setAddedLocation(AddedExtendedLocation addedLocation) {
        this.addedLocation = addedLocation;
    }

    public String toString() {
        String locationName = super.toString();
        if (addedLocation != null) {
            // For example, location "Dam A" with added location "Pump 1" shows as "Dam A (Pump
            // 1)".
            return locationName + " (" + addedLocation.getName() + ")";
        } else {
            return locationName;
        }
    }
}
