/*
 * A single command rather than a chain: it asks ConfigEditorUtils for one matching full mapping at
 * a time and removes it, until none are found. It works directly on the id map given at
 * construction and reads nothing from the context.
 */
package nl.ixvodex.fews.configeditor.command;

import nl.ixvodex.fews.castor.FullIdMapSequenceChoice;
import nl.ixvodex.fews.castor.IdMapComplexType;
import nl.ixvodex.fews.castor.LocationComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.configeditor.chain.CommandMetaData;
import nl.ixvodex.fews.configeditor.gui.ConfigEditorUtils;

import org.apache.commons.chain.Command;
import org.apache.commons.chain.Context;

/**
 * Removes every mapping of the location and the parameter of the time series set from a full id
 * map. Having no mapping is not an error.
 */
public class RemoveIdMap2Command implements Command, CommandMetaData {

    private final LocationComplexType location;
    private final TimeSeriesSetComplexType timeSeriesSet;
    private final IdMapComplexType idMap;

    public RemoveIdMap2Command(LocationComplexType location, TimeSeriesSetComplexType timeSeriesSet, IdMapComplexType idMap) {
        assert location != null;
        assert timeSeriesSet != null;
        assert idMap != null;
        this.location = location;
        this.timeSeriesSet = timeSeriesSet;
        this.idMap = idMap;
    }

    public boolean execute(Context context) throws Exception {
        FullIdMapSequenceChoice mapping;
        // Looked up again after each removal, because each call returns one mapping; this is how
        // duplicate mappings for the same location and parameter all get removed.
        while ((mapping = ConfigEditorUtils.findIdMapping2(idMap, location, timeSeriesSet)) != null) {
            // Uses the full sequence directly, so that sequence must exist whenever a mapping is
            // found.
            idMap.getFullIdMapSequence().removeFullIdMapSequenceChoice(mapping);
        }
        // Returning false lets an enclosing chain continue.
        return false;
    }

    public LocationComplexType getLocation() {
        return location;
    }

    public TimeSeriesSetComplexType getTimeSeriesSet() {
        return timeSeriesSet;
    }

    public IdMapComplexType getIdMap() {
        return idMap;
    }

    public boolean isVisible() {
        return true;
    }

    @Override
    public String toString() {
        // The parameter id is taken from the time series set, not from a mapping.
        return "Remove id mapping for location (id=" + location.getId() + ") and parameter (id=" + timeSeriesSet.getParameterId() + ")";
    }
}
