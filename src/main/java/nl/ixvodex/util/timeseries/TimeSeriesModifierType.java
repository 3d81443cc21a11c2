package nl.ixvodex.util.timeseries;

import java.util.HashMap;
import java.util.Map;

/**
 * Describes the type of time series modifier. The int ids identify the types when stored, so they may not be changed.
 */
public enum TimeSeriesModifierType {

    /**
     * Transformation described by {@link TimeValueTimeSeriesModifier}.
     */
    VALUES("time series", 0, TimeValueTimeSeriesModifier.getUnmarshaller()),

    /**
     * Transformation described by {@link ConstantValueTimeSeriesModifier}.
     */
    CONSTANT("constant", 1, ConstantValueTimeSeriesModifier.getUnmarshaller()),

    /**
     * Transformation described by {@link TransformationTimeSeriesModifier}.
     */
    TRANSFORMATION("transformation", 2, TransformationTimeSeriesModifier.getUnmarshaller()),

    QUALITY("quality", 3, QualityTimeSeriesModifier.getUnmarshaller()),

    TYPICAL_PROFILE("typical profile", 4, TypicalProfileTimeSeriesModifier.getUnmarshaller()),

    /**
     * Transformation of a rating curve described by {@link TransformationRatingCurveModifier}.
     */
    RATINGCURVE("rating curve", 5, TransformationRatingCurveModifier.getUnmarshaller()),

    /**
     * Rating curve table described by {@link TableRatingCurveModifier}.
     */
    RATINGCURVETABLE("rating curve table", 6, TableRatingCurveModifier.getUnmarshaller());

    /**
     * MAP and TYPES are declared before the static block, so they exist when it runs. Both are
     * sized to the number of constants.
     */
    private static final Map<String, TimeSeriesModifierType> MAP = new HashMap<>(values().length);
    private static final TimeSeriesModifierType[] TYPES = new TimeSeriesModifierType[values().length];

    static {
        for (TimeSeriesModifierType value : values()) {
            MAP.put(value.getName(), value);
            // TYPES is indexed by intId, so ids must be unique and run from 0 to the count minus
            // 1. A duplicate overwrites an earlier slot, a skipped id leaves a null slot, and an
            // id at or above the count throws during class initialisation.
            TYPES[value.getIntId()] = value;
        }
    }

    private final String name;
    private final int intId;
    private final TimeSeriesModifier.Unmarshaller unmarshaller;

    /**
     * Returns null for an unknown name. Names must be unique, or the later constant replaces the
     * earlier one in MAP.
     */
    public static TimeSeriesModifierType get(String typeName) {
        return MAP.get(typeName);
    }

    /**
     * Returns null for ids out of range instead of throwing, so callers must check the result.
     */
    public static TimeSeriesModifierType getByIntId(int typeId) {
        if (typeId < 0) {
            return null;
        }
        if (typeId >= TYPES.length) {
            return null;
        }
        return TYPES[typeId];
    }

    TimeSeriesModifierType(final String name, int intId, TimeSeriesModifier.Unmarshaller unmarshaller) {
        this.name = name;
        this.intId = intId;
        this.unmarshaller = unmarshaller;
    }

    public String getName() {
        return name;
    }

    public int getIntId() {
        return intId;
    }

    public TimeSeriesModifier.Unmarshaller getUnmarshaller() {
        return unmarshaller;
    }
}
