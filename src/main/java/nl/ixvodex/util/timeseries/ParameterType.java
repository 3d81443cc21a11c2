package nl.ixvodex.util.timeseries;

/**
 * Whether the values of a parameter hold at their time (instantaneous) or sum the step before it
 * (accumulative).
 */
public enum ParameterType {
    INSTANTANEOUS("instantaneous"),
    ACCUMULATIVE("accumulative");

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

    @Override
    public String toString() {
        return name;
    }
}
