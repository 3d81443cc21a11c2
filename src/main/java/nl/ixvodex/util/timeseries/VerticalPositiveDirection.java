package nl.ixvodex.util.timeseries;

import nl.ixvodex.util.Clasz;

/**
 * The direction in which a vertical domain axis counts up, the CF "positive" attribute: up
 * (heights) or down (depths); NONE when the axis is not vertical.
 */
public enum VerticalPositiveDirection {
    NONE, UP, DOWN;

    /**
     * "up" or "down", not case sensitive; empty gives NONE; anything else null.
     */
    public static VerticalPositiveDirection get(String name) {
        if (name == null) return null;
        if (name.isEmpty()) return NONE;
        if (name.equalsIgnoreCase("up")) return UP;
        if (name.equalsIgnoreCase("down")) return DOWN;
        return null;
    }

    public static final Clasz<VerticalPositiveDirection> clasz = Clasz.get(VerticalPositiveDirection.class);

    // (used by ParametersTable): the id stored in the database, the text that get() takes back ("" for NONE)
    public String getId() {
        return this == NONE ? "" : name().toLowerCase(java.util.Locale.ROOT);
    }

    /**
     * A copy of directions; null stays null.
     */
    public static VerticalPositiveDirection[] copyOf(VerticalPositiveDirection[] directions) {
        return directions == null ? null : directions.clone();
    }
}
