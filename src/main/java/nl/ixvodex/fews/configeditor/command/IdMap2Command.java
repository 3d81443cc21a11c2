/*
 * Abstract chain base for commands that act on a full id-map entry. It holds the mapping and its
 * id map, plus a time series set, location and source that callers set through setters; these stay
 * null until set. The constructor appends the catalog command found under idMap.toString(), so it
 * comes before any step a subclass constructor adds.
 */
package nl.ixvodex.fews.configeditor.command;

import nl.ixvodex.fews.castor.FullIdMapSequenceChoice;
import nl.ixvodex.fews.castor.IdMapComplexType;
import nl.ixvodex.fews.castor.LocationComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.configeditor.chain.ReadableChain;

import org.apache.commons.chain.Catalog;
import org.apache.commons.chain.Command;

public abstract class IdMap2Command extends ReadableChain {
    
    /**
     * These fields are package-private, so subclasses and other classes in this package read them
     * directly, not only through the getters.
     */
    FullIdMapSequenceChoice mapping;
    IdMapComplexType idMap;
    TimeSeriesSetComplexType timeSeriesSet;
    LocationComplexType location;
    String source;

    public IdMap2Command(FullIdMapSequenceChoice mapping, IdMapComplexType idMap, Catalog catalog) {
        assert mapping != null;
        assert idMap != null;
        this.mapping = mapping;
        this.idMap = idMap;
        // The save command is looked up by the id map's string form. A command must be registered
        // under that exact key before any instance is built, otherwise construction throws
        // IllegalStateException.
        Command saveIdMap2Command = catalog.getCommand(idMap.toString());
        if (saveIdMap2Command == null) {
            throw new IllegalStateException("SaveIdMap2Command not available in Command Catalog");
        }
        super.addCommand(saveIdMap2Command);
    }

    
    public IdMapComplexType getIdMap() {
        return idMap;
    }


    public FullIdMapSequenceChoice getMapping() {
        return mapping;
    }


    public TimeSeriesSetComplexType getTimeSeriesSet() {
        return timeSeriesSet;
    }


    public void setTimeSeriesSet(TimeSeriesSetComplexType timeSeriesSet) {
        this.timeSeriesSet = timeSeriesSet;
    }


    public LocationComplexType getLocation() {
        return location;
    }


    public void setLocation(LocationComplexType location) {
        this.location = location;
    }


    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
