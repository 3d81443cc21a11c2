package nl.ixvodex.fews.system.data.timeseries;

import java.util.HashMap;
import java.util.Map;

public enum TimeSeriesType {
    EXTERNAL_HISTORICAL ("external historical", 0, true, true),
    EXTERNAL_FORECASTING ("external forecasting", 1, true, false),
    SIMULATED_HISTORICAL ("simulated historical", 2, false, true),
    SIMULATED_FORECASTING ("simulated forecasting", 3, false, false),
    TEMPORARY ("temporary", 4, false, false),
    /**
     * Same flags as EXTERNAL_HISTORICAL; only the name and int id tell them apart.
     */
    HISTORICAL_EVENT ("historical event", 5, true, true),
    /**
     * Text series of annotations; same flags as EXTERNAL_HISTORICAL. Int id 7 (6 is a type this
     * generation lacks).
     */
    ANNOTATION ("annotation", 7, true, true);

    // (used by TimeSeriesTable): the spelling the tables code uses for EXTERNAL_FORECASTING
    public static final TimeSeriesType EXTERNAL_FORCASTING = EXTERNAL_FORECASTING;

    private static final TimeSeriesType[] TYPES;
    private static final Map<String, TimeSeriesType> MAP;
    /**
     * Looks up by display name, such as "external forecasting", not by name(). An unknown name
     * gives null, and a null name throws.
     */
    public static TimeSeriesType get(final String name) {
        if (name == null) throw new NullPointerException("argument name'");
        return MAP.get(name);
    }
    /**
     * Returns null outside 0 to 4 rather than throwing.
     */
    public static TimeSeriesType getByIntId(final int intId) {
        if (intId < 0) return null;
        if (intId >= TYPES.length) return null;
        return TYPES[intId];
    }

    static {
        // TYPES is indexed by intId and sized by the last constant's id, so ids must be distinct
        // and the last constant must have the largest; a duplicate overwrites a slot.
        final TimeSeriesType[] constants = TimeSeriesType.class.getEnumConstants();
        MAP = new HashMap<String, TimeSeriesType>(constants.length);
        TYPES = new TimeSeriesType[constants[constants.length - 1].intId + 1];
        for (TimeSeriesType constant : constants) {
            MAP.put(constant.name, constant);
            TYPES[constant.intId] = constant;
        }
    }

    private final String name;
    private final int intId;
    private final boolean external;
    private final boolean historical;

    TimeSeriesType(final String name, final int intId, final boolean external, final boolean historical) {
        this.name = name;
        this.intId = intId;
        this.external = external;
        this.historical = historical;
    }

    public String getName() {
        return name;
    }

    public String toString() {
        return name;
    }

    public int getIntId() {
        return intId;
    }

    public boolean isExternal() {
        return external;
    }

    public boolean isSimulated() {
        return !external;
    }

    public boolean isHistorical() {
        return historical;
    }

    public boolean isForecast() {
        return !historical;
    }

    /**
     * True only for SIMULATED_FORECASTING and TEMPORARY.
     */
    public boolean isSimulatedForecastingOrTemporary() { return !historical && !external; }

    public boolean isTemporary() {
        return this == TEMPORARY;
    }

    /**
     * TEMPORARY is not external, so it counts as simulated here too.
     */
    public boolean isSimulatedOrTemporary() {
        return !external;
    }

    public boolean isExternalOrSimulated() {
        return this != TEMPORARY;
    }

    public boolean hasExternalForecastTime() {
        return this == EXTERNAL_FORECASTING;
    }

    /**
     * Also true for HISTORICAL_EVENT, which has the same flags.
     */
    public boolean isExternalHistoricalOrEvent() {
        return external && historical;
    }

    // (used by chart legend): simulated or forecast, so every type but external historical
    public boolean isSimulatedOrForecast() {
        return isSimulated() || isForecast();
    }
}
