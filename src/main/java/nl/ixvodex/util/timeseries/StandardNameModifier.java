package nl.ixvodex.util.timeseries;

import nl.ixvodex.util.Clasz;

/**
 * A CF standard name modifier, e.g. standard_error, that turns a standard name into a related quantity; NONE when there is none.
 */
public final class StandardNameModifier {
    public static final Clasz<StandardNameModifier> clasz = Clasz.get(StandardNameModifier.class);
    public static final StandardNameModifier NONE = new StandardNameModifier("");

    private final String name;

    private StandardNameModifier(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
