package nl.ixvodex.util.timeseries;

import nl.ixvodex.util.Clasz;

/**
 * A CF standard name modifier, e.g. standard_error, that turns a standard name into a related quantity; NONE when there is none.
 */
public final class StandardNameModifier {
    public static final Clasz<StandardNameModifier> clasz = Clasz.get(StandardNameModifier.class);
    public static final StandardNameModifier NONE = new StandardNameModifier("");

    private final String name;

    private static final java.util.Map<String, StandardNameModifier> MAP = new java.util.HashMap<>();

    static {
        // the modifiers of the CF conventions
        for (String name : new String[]{"detection_minimum", "number_of_observations", "standard_error", "status_flag"})
            MAP.put(name, new StandardNameModifier(name));
    }

    /**
     * Null when the text is not a CF standard name modifier; empty gives NONE.
     */
    public static StandardNameModifier get(String name) {
        if (name == null) return null;
        if (name.isEmpty()) return NONE;
        return MAP.get(name);
    }

    private StandardNameModifier(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    // (used by ParametersTable): the id stored in the database, the name that get() takes back
    public String getId() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
