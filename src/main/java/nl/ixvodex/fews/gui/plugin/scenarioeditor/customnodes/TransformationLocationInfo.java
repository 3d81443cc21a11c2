/*
 * Location node used by variable transformations, built either from an explorer location with an
 * added location or from a location set alone. No constructor sets the data set, so it stays null
 * until setDataSet is called. The added location is likewise null when the location set
 * constructor is used.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes;

import nl.ixvodex.fews.gui.explorer.ExplorerLocation;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.transformation.AddedLocation;
import nl.ixvodex.fews.system.data.config.region.LocationSet;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioDataSet;

public class TransformationLocationInfo extends LocationInfo {
    private AddedLocation addedLocation;
    private WhatIfScenarioDataSet dataSet;

    public void setDataSet(WhatIfScenarioDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public TransformationLocationInfo(ExplorerLocation explorerLocation, AddedLocation addedLocation) {
        super(explorerLocation);
        this.addedLocation = addedLocation;
    }

    public TransformationLocationInfo(LocationSet locationSet) {
        // Leaves the added location null; the node text then comes from the set's name or id.
        super(locationSet);
    }

    public AddedLocation getAddedLocation() {
        return addedLocation;
    }

    public void setAddedLocation(AddedLocation addedLocation) {
        this.addedLocation = addedLocation;
    }

    public WhatIfScenarioDataSet getDataSet() {
        return dataSet;
    }
}
