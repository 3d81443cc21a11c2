package nl.ixvodex.fews.configeditor.command;

import nl.ixvodex.fews.castor.LocationComplexType;
import nl.ixvodex.fews.configeditor.chain.ReadableChain;

/**
 * Base class of the chains that act on one location. Commands for the dependencies of the
 * location (id maps, validation rules) are added to the chain after its own steps.
 */
public abstract class LocationCommand extends ReadableChain {

    protected final LocationComplexType location;

    public LocationCommand(LocationComplexType location) {
        assert location != null;
        this.location = location;
    }

    public LocationComplexType getLocation() {
        return location;
    }
}
