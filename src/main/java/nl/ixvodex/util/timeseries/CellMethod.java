package nl.ixvodex.util.timeseries;

import nl.ixvodex.util.Clasz;

/**
 * The CF cell method of a parameter, e.g. time: mean, telling how a value stands for its cell; NONE when not given.
 */
public final class CellMethod {
    public static final Clasz<CellMethod> clasz = Clasz.get(CellMethod.class);
    public static final CellMethod NONE = new CellMethod("");

    private final String name;

    private static final java.util.concurrent.ConcurrentHashMap<String, CellMethod> MAP = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * The shared instance for a CF cell method text such as "time: mean"; empty gives NONE, null
     * gives null.
     */
    public static CellMethod get(String name) {
        if (name == null) return null;
        String trimmed = name.trim();
        if (trimmed.isEmpty()) return NONE;
        return MAP.computeIfAbsent(trimmed, CellMethod::new);
    }

    private CellMethod(String name) {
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
