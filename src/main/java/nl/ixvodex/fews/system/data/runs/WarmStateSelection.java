/*
 * Describes a warm-state search for a run as a period relative to the run's zero time, plus rules
 * for transient states and a cold-state fallback time. The getters add these relative offsets to a
 * caller-supplied zero time to get absolute times. All fields are final and set once in a
 * constructor, so instances are immutable, and equals and hashCode compare every field.
 */
package nl.ixvodex.fews.system.data.runs;

import javax.annotation.Nullable;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.StringJoiner;
import nl.ixvodex.util.TimeUnit;

@Nullable
public final class WarmStateSelection implements StateSelection {
    private final RelativePeriod stateSearchPeriod;
    private final boolean searchForTransientStates;
    private final long transientStateExpiryTimeMillis;
    private final long relativeColdStateTime;
    private final boolean insertColdState;

    public WarmStateSelection(RelativePeriod stateSearchPeriod, boolean searchForTransientStates, long transientStateExpiryTimeMillis,
                              long relativeColdStateTime, boolean insertColdState) {
        // The first Arguments check is given the ANY_TIME and NEVER constants along with the
        // period, and the expiry must be positive; unlike the one-argument constructor, ANY_TIME
        // is checked here too.
        Arguments.require.notNullAndNotSame(RelativePeriod.ANY_TIME, RelativePeriod.NEVER, stateSearchPeriod).positive(transientStateExpiryTimeMillis);
        this.stateSearchPeriod = stateSearchPeriod;
        this.searchForTransientStates = searchForTransientStates;
        this.transientStateExpiryTimeMillis = transientStateExpiryTimeMillis;
        this.relativeColdStateTime = relativeColdStateTime;
        this.insertColdState = insertColdState;
    }

    /**
     * Defaults: transient states are searched and never expire (Long.MAX_VALUE), no cold state is
     * inserted, and the cold-state offset is the start of the search period.
     */
    public WarmStateSelection(RelativePeriod stateSearchPeriod) {
        Arguments.require.notNullAndNotSame(RelativePeriod.NEVER, stateSearchPeriod);
        this.stateSearchPeriod = stateSearchPeriod;
        this.searchForTransientStates = true;
        this.transientStateExpiryTimeMillis = Long.MAX_VALUE;
        this.relativeColdStateTime = stateSearchPeriod.getRelativeStartTime();
        this.insertColdState = false;
    }


    @Override
    public boolean equals(@Nullable Object o) {
        // The instanceof test also handles null and subclasses, so fastEquals only ever sees a
        // WarmStateSelection.
        return o instanceof WarmStateSelection && fastEquals((WarmStateSelection) o);
    }

    private boolean fastEquals(@Nullable WarmStateSelection o) {
        if (this == o) return true;
        if (o == null) return false;
        // Cheap primitive fields are compared before the period.
        if (searchForTransientStates != o.searchForTransientStates) return false;
        if (transientStateExpiryTimeMillis != o.transientStateExpiryTimeMillis) return false;
        if (relativeColdStateTime != o.relativeColdStateTime) return false;
        if (insertColdState != o.insertColdState) return false;
        return stateSearchPeriod.fastEquals(o.stateSearchPeriod);
    }

    @Override
    public int hashCode() {
        int result = stateSearchPeriod.hashCode();
        result = 31 * result + (searchForTransientStates ? 1 : 0);
        // Each long is folded into an int by XOR-ing its high and low 32 bits.
        result = 31 * result + (int) (transientStateExpiryTimeMillis ^ (transientStateExpiryTimeMillis >>> 32));
        result = 31 * result + (int) (relativeColdStateTime ^ (relativeColdStateTime >>> 32));
        result = 31 * result + (insertColdState ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        StringJoiner joiner = StringJoiner.newSkipMissing(" ");
        joiner.format("Warm state selection %s", stateSearchPeriod);
        // Long.MAX_VALUE is the one-argument constructor's default, so expiry is only printed when
        // it was given explicitly.
        if (transientStateExpiryTimeMillis != Long.MAX_VALUE) {
            TimeUnit largestUnit = TimeUnit.getLargestUnit(transientStateExpiryTimeMillis, TimeUnit.HOUR);
            // Integer division drops any remainder, so the printed value may be rounded down.
            long transientStateExpiryTime = transientStateExpiryTimeMillis / largestUnit.getMaximumMillis();
            joiner.format("transient state expiry %d %s", transientStateExpiryTime, largestUnit);
        }
        return joiner.toString();
    }

    public RelativePeriod getStateSearchPeriod() {
        return stateSearchPeriod;
    }

    @Override
    public StateSelectionType getType() {
        return StateSelectionType.WARM;
    }

    @Override
    public RelativePeriod getWarmStateRelativeSearchPeriod() {
        // Returns the same period as getStateSearchPeriod.
        return stateSearchPeriod;
    }

    @Override
    public long getColdStateTime(final long zeroTime) {
        // Offsets are usually negative, for example a zero time of 100000 with an offset of -40000
        // gives 60000.
        return zeroTime + relativeColdStateTime;
    }

    @Override
    public long getEarliestStateTime(final long zeroTime) {
        return zeroTime + stateSearchPeriod.getRelativeStartTime();
    }

    @Override
    public long getLatestStateTime(final long zeroTime) {
        return zeroTime + stateSearchPeriod.getRelativeEndTime();
    }

    @Override
    public boolean isInsertColdState() {
        return insertColdState;
    }

    @Nullable
    @Override
    public String getColdStateGroupId() {
        // Warm selections have no cold-state group, so this is always null.
        return null;
    }

    @Override
    public boolean isSearchForTransientStates() {
        return searchForTransientStates;
    }

    @Override
    public long getTransientStateExpiryTimeMillis() {
        return transientStateExpiryTimeMillis;
    }
}
