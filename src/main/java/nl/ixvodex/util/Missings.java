package nl.ixvodex.util;

/**
 * Whether values contain missings (NaN), as passed to Floats and Coverage.
 */
public final class Missings {
    public static final int UNKNOWN = Floats.CONTAINS_MISSINGS_UNKNOWN;
    public static final int NONE = Floats.NO_MISSINGS;
    public static final int SOME = Floats.SOME_MISSINGS;
    public static final int ONLY = Floats.ONLY_MISSINGS;

    private Missings() {
    }
}
