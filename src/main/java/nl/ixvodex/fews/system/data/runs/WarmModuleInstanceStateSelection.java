package nl.ixvodex.fews.system.data.runs;

import nl.ixvodex.util.RelativePeriod;

/**
 * Warm state selection built on one relative search period. The earliest and latest state times
 * are the start and end of that period. Only the three-argument constructor lets the caller choose
 * the cold state time and whether a cold state is inserted.
 */
public class WarmModuleInstanceStateSelection implements ModuleInstanceStateSelection {
    private final RelativePeriod stateSearchPeriod;
    private final long relativeColdStateTime;
    private final boolean insertColdState;

    /**
     * @param stateSearchPeriod     may not be null, any time or never
     * @param relativeColdStateTime may be out of stateSearchPeriod
     * @param insertColdState       whether a cold state should be inserted
     */
    public WarmModuleInstanceStateSelection(final RelativePeriod stateSearchPeriod,
                                            final long relativeColdStateTime,
                                            final boolean insertColdState) {
        // The period is compared by identity, so only the ANY_TIME and NEVER constants themselves
        // are rejected. Both are refused because the earliest and latest state times are read from
        // the period's start and end.
        if (stateSearchPeriod == null)
            throw new IllegalArgumentException("stateSearchPeriod == null");
        if (stateSearchPeriod == RelativePeriod.ANY_TIME)
            throw new IllegalArgumentException("stateSearchPeriod == RelativePeriod.ANY_TIME");
        if (stateSearchPeriod == RelativePeriod.NEVER)
            throw new IllegalArgumentException("stateSearchPeriod == RelativePeriod.NEVER");
        this.stateSearchPeriod = stateSearchPeriod;
        this.relativeColdStateTime = relativeColdStateTime;
        this.insertColdState = insertColdState;
    }

    /**
     * @param stateSearchPeriod may not be null, any time or never
     */
    public WarmModuleInstanceStateSelection(final RelativePeriod stateSearchPeriod) {
        if (stateSearchPeriod == null)
            throw new IllegalArgumentException("stateSearchPeriod == null");
        if (stateSearchPeriod == RelativePeriod.ANY_TIME)
            throw new IllegalArgumentException("stateSearchPeriod == RelativePeriod.ANY_TIME");
        if (stateSearchPeriod == RelativePeriod.NEVER)
            throw new IllegalArgumentException("stateSearchPeriod == RelativePeriod.NEVER");
        this.stateSearchPeriod = stateSearchPeriod;
        // With no explicit cold state time, the start of the search period is used and no cold
        // state is inserted.
        this.relativeColdStateTime = stateSearchPeriod.getRelativeStartTime();
        this.insertColdState = false;
    }

    @Override
    public String toString() {
        return "Warm state selection " + stateSearchPeriod;
    }

    public RelativePeriod getStateSearchPeriod() {
        return stateSearchPeriod;
    }

    @Override
    public RelativePeriod getWarmStateRelativeSearchPeriod() {
        return stateSearchPeriod;
    }

    @Override
    public long getRelativeColdStateTime() {
        return relativeColdStateTime;
    }

    @Override
    public long getEarliestRelativeStateTime() {
        return stateSearchPeriod.getRelativeStartTime();
    }

    @Override
    public long getLatestRelativeStateTime() {
        return stateSearchPeriod.getRelativeEndTime();
    }

    @Override
    public boolean isInsertColdState() {
        return insertColdState;
    }

    @Override
    public String getColdStateGroupId() {
        return null;
    }
}
