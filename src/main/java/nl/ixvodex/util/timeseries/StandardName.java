package nl.ixvodex.util.timeseries;

import nl.ixvodex.util.Clasz;

/**
 * The CF standard name of a parameter, e.g. sea_water_speed; NONE when it has none.
 */
public final class StandardName {
    public static final Clasz<StandardName> clasz = Clasz.get(StandardName.class);
    public static final StandardName NONE = new StandardName("");

    private final String name;

    private StandardName(String name) {
        this.name = name;
    }

    private static final java.util.concurrent.ConcurrentHashMap<String, StandardName> MAP = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * The shared instance for a CF standard name (lower case letters, digits and underscores,
     * starting with a letter); null when the text is not such a name. Empty gives NONE.
     */
    public static StandardName get(String name) {
        if (name == null) return null;
        if (name.isEmpty()) return NONE;
        StandardName res = MAP.get(name);
        if (res != null) return res;
        if (!name.matches("[a-z][a-z0-9_]*")) return null;
        return MAP.computeIfAbsent(name, StandardName::new);
    }

    /**
     * Makes the instances of these names before they are looked up one by one.
     */
    public static void prefetch(java.util.Set<String> names) {
        for (String name : names) get(name);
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
