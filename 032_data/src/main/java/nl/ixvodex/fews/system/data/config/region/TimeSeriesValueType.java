/*
 * Lists the kinds of time series value, each with a lowercase config name and a fixed integer id.
 * Two static lookups, by name and by id, return null when nothing matches.
 */
package nl.ixvodex.fews.system.data.config.region;

import javax.annotation.Nullable;

import nl.ixvodex.util.CompactIntMap;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UnmodifiableSet;

public enum TimeSeriesValueType {

    SCALAR("scalar", 0),
    GRID("grid", 1),
    LONGITUDINAL_PROFILE("longitudinalprofile", 2),
    POLYGON("polygon", 3),
    SAMPLE("sample", 4),
    RATING_CURVE("ratingcurve", 5),
    LOOKUP_TABLE("lookuptable", 6),
    TEXT("text", 7);

    private final String name;
    private final int intId;

    /**
     * The set is keyed on the config name's hash, not the constant name. A lookup hashes the given
     * text and then confirms the match with nameEquals.
     */
    private static final UnmodifiableSet<TimeSeriesValueType> SET = new UnmodifiableSet<>(values(), value -> value.name.hashCode());
    private static final CompactIntMap<TimeSeriesValueType> INT_MAP = new CompactIntMap<>(values(), value -> value.getIntId());

    @Nullable
    public static TimeSeriesValueType get(String name) {
        // name must not be null: hashCode is called on it directly, so a null throws
        // NullPointerException before any lookup.
        return SET.get(name.hashCode(), name, TimeSeriesValueType::nameEquals);
    }

    private boolean nameEquals(String other) {
        return TextUtils.equals(name, other);
    }

    @Nullable
    public static TimeSeriesValueType getByIntId(int intId) {
        // Ids run 0 to 7 in declaration order; any other id gives null.
        return INT_MAP.get(intId);
    }

    TimeSeriesValueType(String name, int intId) {
        this.name = name;
        this.intId = intId;
    }

    public String getName() {
        return name;
    }

    public int getIntId() {
        return intId;
    }

    public boolean isScalarOrSample() {
        // Despite the name, this also returns true for LOOKUP_TABLE, not just SCALAR and SAMPLE.
        return this == TimeSeriesValueType.SCALAR || this == SAMPLE || this == LOOKUP_TABLE;
    }

    /**
     * Returns the config name rather than the constant name, so the result can be passed back to
     * get.
     */
    public String toString() {
        return name;
    }
}
