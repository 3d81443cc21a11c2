package nl.ixvodex.fews.configeditor.command;

import nl.ixvodex.fews.castor.LocationsComplexType;

import org.apache.commons.chain.Command;
import org.apache.commons.chain.Context;

/**
 * Makes sure the context holds the locations under the key LocationsComplexType.class, so the commands after it
 * can work on it. A value already in the context is kept.
 */
public class CheckLocationsCommand implements Command {

    private final LocationsComplexType value;

    public CheckLocationsCommand(LocationsComplexType value) {
        assert value != null;
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    public boolean execute(Context context) throws Exception {
        if (context.get(LocationsComplexType.class) == null) {
            context.put(LocationsComplexType.class, value);
        }
        return false;
    }
}
