/*
 * Pairs integer codes for groups of time series types with display text, which toString returns.
 * getByIntId finds a constant through a map that is filled once from every constant when the class
 * loads, and it returns null for a code that no constant has.
 */
package nl.ixvodex.fews.master.data.recordupdateexpirydata;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum RecordUpdateTimeSeriesType {
    SIMULATED(32, "simulated"),
    EXTERNAL_HISTORICAL(0, "external historical"),
    SIMULATED_AND_EXTERNAL_HISTORICAL(320, "simulated and external historical"),
    ALL(3210, "all simulated and historical"),
    ;

    private final int intId;
    private final String description;

    RecordUpdateTimeSeriesType(final int intId, final String description) {
        this.intId = intId;
        this.description = description;
    }

    public int getIntId() {
        return intId;
    }

    /**
     * Keys are intId values, so if two constants shared a code, the one put later would replace
     * the earlier.
     */
    private static final Map<Integer, RecordUpdateTimeSeriesType> LOOKUP_MAP = new HashMap<Integer, RecordUpdateTimeSeriesType>();

    static {
        for (final RecordUpdateTimeSeriesType r : EnumSet.allOf(RecordUpdateTimeSeriesType.class)) {
            LOOKUP_MAP.put(r.getIntId(), r);
        }
    }

    public static RecordUpdateTimeSeriesType getByIntId(final int intId) {
        return LOOKUP_MAP.get(intId);
    }

    @Override
    public String toString() {
        return description;
    }
}
