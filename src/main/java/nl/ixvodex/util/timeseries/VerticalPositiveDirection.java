package nl.ixvodex.util.timeseries;

import nl.ixvodex.util.Clasz;

/**
 * The direction in which a vertical domain axis counts up, the CF "positive" attribute: up
 * (heights) or down (depths); NONE when the axis is not vertical.
 */
public enum VerticalPositiveDirection {
    NONE, UP, DOWN;

    public static final Clasz<VerticalPositiveDirection> clasz = Clasz.get(VerticalPositiveDirection.class);

    /**
     * A copy of directions; null stays null.
     */
    public static VerticalPositiveDirection[] copyOf(VerticalPositiveDirection[] directions) {
        return directions == null ? null : directions.clone();
    }
}
