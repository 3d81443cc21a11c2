/*
 * Appends one compact location mapping to the compact sequence of an id map when executed; nothing
 * changes at construction. The review text names the mapping's internal location id.
 */
package nl.ixvodex.fews.configeditor.command;

import nl.ixvodex.fews.castor.CompactIdMapSequence;
import nl.ixvodex.fews.castor.CompactIdMapSequenceChoice;
import nl.ixvodex.fews.castor.IdMapComplexType;
import nl.ixvodex.fews.configeditor.chain.CommandMetaData;

import org.apache.commons.chain.Catalog;
import org.apache.commons.chain.Command;
import org.apache.commons.chain.Context;

/**
 * Adds a location mapping to a compact id map. The external id is filled in by the user before the
 * command runs.
 */
public class AddIdMapCommand extends IdMapCommand implements CommandMetaData {

    public AddIdMapCommand(CompactIdMapSequenceChoice mapping, IdMapComplexType idMap, Catalog catalog) {
        super(mapping, idMap, catalog);
        super.addCommand(new Command() {
            public boolean execute(Context context) throws Exception {
                // A missing compact sequence is created and set on the id map first, so adding to
                // a map without one works.
                CompactIdMapSequence sequence = AddIdMapCommand.this.idMap.getCompactIdMapSequence();
                if (sequence == null) {
                    sequence = new CompactIdMapSequence();
                    AddIdMapCommand.this.idMap.setCompactIdMapSequence(sequence);
                }
                sequence.addCompactIdMapSequenceChoice(AddIdMapCommand.this.mapping);
                // False lets the chain continue with its next command.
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
        // Evaluated each time the text is shown; a null choice item or location throws a
        // NullPointerException.
        return "Add id mapping for location (id=" + mapping.getCompactIdMapSequenceChoiceItem().getLocation().getInternal() + ")";
    }
}
