/*
 * Abstract chain base for commands on a compact id-map entry, holding the mapping, its id map and
 * a source that stays null until set. Its constructor appends the catalog command keyed by
 * idMap.toString(), before any step a subclass constructor adds.
 */
package nl.ixvodex.fews.configeditor.command;

import nl.ixvodex.fews.castor.CompactIdMapSequenceChoice;
import nl.ixvodex.fews.castor.IdMapComplexType;
import nl.ixvodex.fews.configeditor.chain.ReadableChain;

import org.apache.commons.chain.Catalog;
import org.apache.commons.chain.Command;

public abstract class IdMapCommand extends ReadableChain {

    CompactIdMapSequenceChoice mapping;
    IdMapComplexType idMap;
    String source;

    public IdMapCommand(CompactIdMapSequenceChoice mapping, IdMapComplexType idMap, Catalog catalog) {

        assert mapping != null;
        assert idMap != null;

        this.mapping = mapping;
        this.idMap = idMap;
        // The lookup key is the id map's string form, and a missing registration makes
        // construction throw IllegalStateException.
        Command saveIdMapCommand = catalog.getCommand(idMap.toString());
        if (saveIdMapCommand == null) {
            throw new IllegalStateException("SaveIdMapCommand not available in Command Catalog");
        }
        super.addCommand(saveIdMapCommand);
    }

    public CompactIdMapSequenceChoice getMapping() {
        return mapping;
    }

    public IdMapComplexType getIdMap() {
        return idMap;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
