/*
 * Lists the three states of a flood period, each with a display name given by toString and a fixed
 * integer id. getByIntId finds a state by its id through a map built from all values, and returns
 * null for an unknown id.
 */
package nl.ixvodex.fews.system.data.runs;

import javax.annotation.Nullable;

import nl.ixvodex.util.CompactIntMap;

public enum FloodPeriodStatus {

    /**
     * Preliminary and still to be approved by operator.
     */
    PROVISIONAL("Provisional", 0),

    /**
     * Approved and confirmed by operator.
     */
    APPROVED("Approved", 1),

    /**
     * Expired/abandoned and no longer valid.
     */
    ABANDONED("Abandoned", 2),

    ;

    /**
     * Built once from every constant, keyed by getIntId.
     */
    private static final CompactIntMap<FloodPeriodStatus> INT_MAP = new CompactIntMap<>(values(), FloodPeriodStatus::getIntId);

    @Nullable
    public static FloodPeriodStatus getByIntId(final int id) {
        return INT_MAP.get(id);
    }

    private final String name;
    private final int intId;

    FloodPeriodStatus(final String name, final int intId) {
        this.name = name;
        this.intId = intId;
    }

    public int getIntId() {
        return intId;
    }

    @Override public String toString() {
        return name;
    }

}
