/*
 * Replaces one mapping of a compact id map with an edited copy, as a step appended to the chain
 * that the superclass constructor builds. The superclass holds the copy in mapping and the id map
 * in idMap, and this class keeps the original object so the step can find it again. The step scans
 * the compact sequence for the original, puts the copy at its index, and throws when the original
 * is gone, for example because it was removed before the chain ran.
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
 * Replaces a location mapping of a compact id map by an edited copy. getMapping() returns the copy,
 * which the user edits before the command runs.
 */
public class EditIdMapCommand extends IdMapCommand implements CommandMetaData {

    /**
     * Found again by reference (==), so it must be the same object that sits in the id map, not an
     * equal copy.
     */
    private final CompactIdMapSequenceChoice originalMapping;

    public EditIdMapCommand(CompactIdMapSequenceChoice originalMapping, CompactIdMapSequenceChoice editedMapping, IdMapComplexType idMap, Catalog catalog) {
        super(editedMapping, idMap, catalog);
        assert originalMapping != null;
        this.originalMapping = originalMapping;
        // Added after any commands the superclass constructor put in the chain, since that
        // constructor has completed by this point.
        super.addCommand(new Command() {
            public boolean execute(Context context) throws Exception {
                CompactIdMapSequence sequence = EditIdMapCommand.this.idMap.getCompactIdMapSequence();
                // A missing compact sequence gives an empty array, so no match is found and the
                // exception below is thrown.
                CompactIdMapSequenceChoice[] choices = sequence == null ? new CompactIdMapSequenceChoice[0] : sequence.getCompactIdMapSequenceChoice();
                // Replaced in place, so the mapping keeps its position in the file.
                for (int i = 0; i < choices.length; i++) {
                    if (choices[i] == EditIdMapCommand.this.originalMapping) {
                        sequence.setCompactIdMapSequenceChoice(i, EditIdMapCommand.this.mapping);
                        // Stops at the first identical entry; returning false lets the rest of the
                        // chain run.
                        return false;
                    }
                }
                // The exception ends the chain, so no command after this step runs.
                throw new IllegalStateException("Id mapping for location (id=" + getLocationId()
                        + ") could not be found and could not be replaced.");
            }
        });
    }

    public CompactIdMapSequenceChoice getOriginalMapping() {
        return originalMapping;
    }

    /**
     * Internal location id of the original mapping, used by both the error message and toString,
     * so both name the mapping as it was before editing.
     */
    private String getLocationId() {
        return originalMapping.getCompactIdMapSequenceChoiceItem().getLocation().getInternal();
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public String toString() {
        return "Edit id mapping for location (id=" + getLocationId() + ")";
    }
}
