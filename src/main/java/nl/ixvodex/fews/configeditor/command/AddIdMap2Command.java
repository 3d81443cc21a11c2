/*
 * Appends one full id mapping to an id map when the command is executed; constructing the command
 * changes nothing. The review text is built from the mapping's internal location and parameter
 * ids.
 */
package nl.ixvodex.fews.configeditor.command;

import nl.ixvodex.fews.castor.FullIdMapSequence;
import nl.ixvodex.fews.castor.FullIdMapSequenceChoice;
import nl.ixvodex.fews.castor.IdMapComplexType;
import nl.ixvodex.fews.configeditor.chain.CommandMetaData;

import org.apache.commons.chain.Catalog;
import org.apache.commons.chain.Command;
import org.apache.commons.chain.Context;

/**
 * Adds a location and parameter mapping to a full id map. The external ids are filled in by the
 * user before the command runs.
 */
public class AddIdMap2Command extends IdMap2Command implements CommandMetaData {

    public AddIdMap2Command(FullIdMapSequenceChoice mapping, IdMapComplexType idMap, Catalog catalog) {
        super(mapping, idMap, catalog);
        super.addCommand(new Command() {
            public boolean execute(Context context) throws Exception {
                // The full sequence is created on demand. A null sequence is replaced by a new one
                // and set on the id map before the mapping is appended, so the first mapping of an
                // empty map needs no extra step.
                FullIdMapSequence sequence = AddIdMap2Command.this.idMap.getFullIdMapSequence();
                if (sequence == null) {
                    sequence = new FullIdMapSequence();
                    AddIdMap2Command.this.idMap.setFullIdMapSequence(sequence);
                }
                sequence.addFullIdMapSequenceChoice(AddIdMap2Command.this.mapping);
                // Returning false tells the chain to go on with the next command instead of ending
                // here.
                return false;
            }
        });
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public String toString() {
        // The item and its map are read each time the text is built, so a null item or map throws
        // here.
        return "Add id mapping for location (id=" + mapping.getFullIdMapSequenceChoiceItem().getMap().getInternalLocation()
                + ") and parameter (id=" + mapping.getFullIdMapSequenceChoiceItem().getMap().getInternalParameter() + ")";
    }
}
