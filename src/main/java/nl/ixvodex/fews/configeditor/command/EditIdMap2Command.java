/*
 * Replaces one mapping of a full id map with an edited copy, as a step added to the end of the
 * chain that the superclass constructor sets up. The superclass keeps the copy in mapping and the
 * id map in idMap, and this class keeps the original object so it can be found again later. The
 * step searches the id map's full sequence for the original, swaps the copy into its slot, and
 * stops the chain with an exception when the original is no longer there.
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
 * Replaces a location and parameter mapping of a full id map by an edited copy. getMapping()
 * returns the copy, which the user edits before the command runs.
 */
public class EditIdMap2Command extends IdMap2Command implements CommandMetaData {

    /**
     * Matched by identity (==), not equals, so only the very object taken from the id map is
     * found; an equal-looking mapping does not match.
     */
    private final FullIdMapSequenceChoice originalMapping;

    public EditIdMap2Command(FullIdMapSequenceChoice originalMapping, FullIdMapSequenceChoice editedMapping, IdMapComplexType idMap, Catalog catalog) {
        super(editedMapping, idMap, catalog);
        assert originalMapping != null;
        this.originalMapping = originalMapping;
        // Runs after any commands the superclass constructor added, because that constructor has
        // already finished when this line runs.
        super.addCommand(new Command() {
            public boolean execute(Context context) throws Exception {
                FullIdMapSequence sequence = EditIdMap2Command.this.idMap.getFullIdMapSequence();
                // With no full sequence the array is empty, the loop is skipped, and the exception
                // below is thrown instead of a null dereference.
                FullIdMapSequenceChoice[] choices = sequence == null ? new FullIdMapSequenceChoice[0] : sequence.getFullIdMapSequenceChoice();
                for (int i = 0; i < choices.length; i++) {
                    if (choices[i] == EditIdMap2Command.this.originalMapping) {
                        // Only the first identical entry is replaced, and false lets the chain go
                        // on to its next command.
                        sequence.setFullIdMapSequenceChoice(i, EditIdMap2Command.this.mapping);
                        return false;
                    }
                }
                // The exception leaves the chain, so no later command in it runs.
                throw new IllegalStateException("Id mapping for location (id=" + originalMapping.getFullIdMapSequenceChoiceItem().getMap().getInternalLocation()
                        + ") could not be found and could not be replaced.");
            }
        });
    }

    public FullIdMapSequenceChoice getOriginalMapping() {
        return originalMapping;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public String toString() {
        // Built from the original mapping rather than the edited copy, so the text names the
        // location and parameter as they were before the edit.
        return "Edit id mapping for location (id=" + originalMapping.getFullIdMapSequenceChoiceItem().getMap().getInternalLocation()
                + ") and parameter (id=" + originalMapping.getFullIdMapSequenceChoiceItem().getMap().getInternalParameter() + ")";
    }
}
