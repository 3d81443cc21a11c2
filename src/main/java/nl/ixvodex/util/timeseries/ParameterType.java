package nl.ixvodex.util.timeseries;

/**
 * Whether the values of a parameter hold at their time (instantaneous) or sum the step before it
 * (accumulative).
 */
public enum ParameterType {
    INSTANTANEOUS("instantaneous"),
    ACCUMULATIVE("accumulative"),
    /** the mean over the step before the time */
    MEAN("mean");

    private final String name;

    ParameterType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * The type with this name, ignoring case; null for null or an unknown name.
     */
    public static ParameterType get(String name) {
        if (name == null) return null;
        String trimmed = name.trim();
        for (ParameterType type : values()) {
            if (type.name.equalsIgnoreCase(trimmed)) return type;
        }
        return null;
    }

    /**
     * The form stored in database tables: the declaration index (instantaneous 0, accumulative 1,
     * mean 2), so new types must be added at the end.
     */
    public int getIntId() {
        return ordinal();
    }

    /** The type stored as this int id; IllegalArgumentException for an unknown id. */
    public static ParameterType getByIntId(int intId) {
        ParameterType[] types = values();
        if (intId < 0 || intId >= types.length) throw new IllegalArgumentException("Unknown parameter type id " + intId);
        return types[intId];
    }

    @Override
    public String toString() {
        return name;
    }
}
