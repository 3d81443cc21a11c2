package nl.ixvodex.fews.configeditor.command;

import nl.ixvodex.fews.castor.LocationSetsComplexType;

import org.apache.commons.chain.Command;
import org.apache.commons.chain.Context;

/**
 * Makes sure the context holds the location sets under the key LocationSetsComplexType.class, so the commands after it
 * can work on it. A value already in the context is kept.
 */
public class CheckLocationSetsCommand implements Command {

    private final LocationSetsComplexType value;

    public CheckLocationSetsCommand(LocationSetsComplexType value) {
        assert value != null;
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    public boolean execute(Context context) throws Exception {
        if (context.get(LocationSetsComplexType.class) == null) {
            context.put(LocationSetsComplexType.class, value);
        }
        return false;
    }
}
