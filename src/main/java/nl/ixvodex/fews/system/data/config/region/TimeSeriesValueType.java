package nl.ixvodex.fews.system.data.config.region;

import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.util.timeseries.TimeSeriesArray;

/**
 * The <code>TimeSeriesValueType</code> class defines the various supported
 * value types of time series.
 */
public enum TimeSeriesValueType {
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Time series with scalar values.
     */
    SCALAR  ("scalar", 0, TimeSeriesArray.Type.SCALAR),

    /**
     * Time series with grid values.
     */
    GRID("grid", 1, TimeSeriesArray.Type.COVERAGE),

    /**
     * Time series with longitudinal profile values.
     */
    LONGITUDINAL_PROFILE("longitudinalprofile", 2, TimeSeriesArray.Type.COVERAGE),

    /**
     * Time series with polygon values.
     */
    POLYGON ("polygon", 3, TimeSeriesArray.Type.COVERAGE),
    /**
     * SAMPLE uses the same SCALAR array type as SCALAR, so the array type alone cannot tell the
     * two apart; isScalarOrSample treats them as one group.
     */
    SAMPLE  ("sample", 4, TimeSeriesArray.Type.SCALAR),

    /**
     * Time series with rating curve values
     */
    RATING_CURVE("ratingcurve", 5, TimeSeriesArray.Type.RATING_CURVE),

    /** A table of output values per input value, kept as a scalar map per time. */
    LOOKUP_TABLE("lookuptable", 6, TimeSeriesArray.Type.SCALAR_MAP),

    /** Texts with a period per time (annotations). */
    TEXT("text", 7, TimeSeriesArray.Type.TEXT);

    ////////////////////////////////////////////////////////////////////////////

    private static final Map<String, TimeSeriesValueType> MAP;
    private static final TimeSeriesValueType[] TYPES;

    static {
        // intId values must be exactly 0..n-1 with no gaps or repeats, because each one is used as
        // its own index into TYPES. A value of n or more fails class initialisation, and a
        // repeated value silently overwrites the earlier entry.
        final TimeSeriesValueType[] constants = TimeSeriesValueType.class.getEnumConstants();
        MAP = new HashMap<>(constants.length);
        TYPES = new TimeSeriesValueType[constants.length];
        for (final TimeSeriesValueType type : constants) {
            // The lookup key is the lower-case config name, not the constant name(), so
            // get("GRID") returns null while get("grid") returns GRID.
            MAP.put(type.name, type);
            TYPES[type.intId] = type;
        }
    }

    ////////////////////////////////////////////////////////////////////////////

    /**
     * Returns the time series value type for the specifies name, or null if the
     * name is not a known value type.
     *
     * @param name the name of value type.
     * @return the time series value type for the specifies name, or null.
     */
    public static TimeSeriesValueType get(final String name) {
        return MAP.get(name);
    }

    /**
     * Returns null rather than throwing for any id outside 0..TYPES.length-1, for example -1 or 6.
     */
    public static TimeSeriesValueType getByIntId(final int intId) {
        if (intId < 0)
            return null;
        if (intId >= TYPES.length)
            return null;
        return TYPES[intId];
    }

    ////////////////////////////////////////////////////////////////////////////

    private final String name;
    private final int intId;
    private final TimeSeriesArray.Type arrayType;

    ////////////////////////////////////////////////////////////////////////////

    /**
     * Construct a new time series value type with the specified parameters.
     *
     * @param name the name to identify value type.
     * @param intId the index of value type.
     * @param arrayType the corresponding time series array type.
     */
    private TimeSeriesValueType(final String name, final int intId,
            final TimeSeriesArray.Type arrayType) {
        this.name = name;
        this.intId = intId;
        this.arrayType = arrayType;
    }

    ////////////////////////////////////////////////////////////////////////////

    /**
     * Returns the name for this time series value type.
     *
     * @return the name for this time series value type.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the index for this time series value type.
     *
     * @return the index for this time series value type.
     */
    public int getIntId() {
        return intId;
    }

    /**
     * Returns the time series array type that corresponds to this type of values.
     *
     * @return the time series array type that corresponds to this type of values.
     */
    public TimeSeriesArray.Type getArrayType() {
        return arrayType;
    }

    /**
     * Returns true if this is a scalar or a sample type.
     *
     * @return true if this is a scalar or a sample type.
     */
    public boolean isScalarOrSample() {
        return this == SCALAR | this == SAMPLE;
    }

    /**
     * Returns the name of the value type.
     *
     * @return the name of the value type.
     */
    @Override
    public String toString() {
        return name;
    }
}
