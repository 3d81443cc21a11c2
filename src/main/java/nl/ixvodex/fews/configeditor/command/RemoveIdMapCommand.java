/*
 * Removes every compact id mapping that ConfigEditorUtils.findIdMapping finds for one location
 * from an id map, as a chain command that also reports command metadata. The location and id map
 * are fixed when the command is built, and execute does not read the context it is given.
 */
package nl.ixvodex.fews.configeditor.command;

import nl.ixvodex.fews.castor.CompactIdMapSequenceChoice;
import nl.ixvodex.fews.castor.IdMapComplexType;
import nl.ixvodex.fews.castor.LocationComplexType;
import nl.ixvodex.fews.configeditor.chain.CommandMetaData;
import nl.ixvodex.fews.configeditor.gui.ConfigEditorUtils;

import org.apache.commons.chain.Command;
import org.apache.commons.chain.Context;

/**
 * Removes every location mapping of the location from a compact id map. Having no mapping is not an
 * error.
 */
public class RemoveIdMapCommand implements Command, CommandMetaData {

    private final LocationComplexType location;
    private final IdMapComplexType idMap;

    public RemoveIdMapCommand(LocationComplexType location, IdMapComplexType idMap) {
        // These checks run only when assertions are enabled; otherwise a null argument is stored
        // and fails later, when execute or toString uses it.
        assert location != null;
        assert idMap != null;
        this.location = location;
        this.idMap = idMap;
    }

    /**
     * Looks up and removes one mapping per pass until the lookup returns null, so duplicate
     * mappings for the location are all removed. The loop ends only because each pass removes the
     * mapping it just found. It returns false so a chain goes on to its next command.
     */
    public boolean execute(Context context) throws Exception {
        CompactIdMapSequenceChoice mapping;
        while ((mapping = ConfigEditorUtils.findIdMapping(idMap, location)) != null) {
            idMap.getCompactIdMapSequence().removeCompactIdMapSequenceChoice(mapping);
        }
        return false;
    }

    public LocationComplexType getLocation() {
        return location;
    }

    public IdMapComplexType getIdMap() {
        return idMap;
    }

    public boolean isVisible() {
        return true;
    }

    @Override
    public String toString() {
        return "Remove id mapping for location (id=" + location.getId() + ")";
    }
}
