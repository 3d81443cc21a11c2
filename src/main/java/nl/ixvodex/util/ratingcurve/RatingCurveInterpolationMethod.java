package nl.ixvodex.util.ratingcurve;

/**
 * How a table rating curve interpolates between its points: straight lines, or straight lines on
 * a log-log scale (log of the stage minus the stage offset against log of the discharge).
 */
public enum RatingCurveInterpolationMethod {
    LINEAR("linear"),
    LOGARITHMIC("logarithmic");

    private final String name;

    RatingCurveInterpolationMethod(String name) {
        this.name = name;
    }

    /**
     * The method for a configured name, case ignored; an unknown name throws
     * IllegalArgumentException.
     */
    public static RatingCurveInterpolationMethod get(String name) {
        for (RatingCurveInterpolationMethod method : values()) {
            if (method.name.equalsIgnoreCase(name) || method.name().equalsIgnoreCase(name)) return method;
        }
        throw new IllegalArgumentException("Unknown rating curve interpolation method " + name);
    }

    @Override
    public String toString() {
        return name;
    }
}
