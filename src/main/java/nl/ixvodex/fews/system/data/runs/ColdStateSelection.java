/*
 * Selects a cold state from an optional group at one fixed time, either relative to a reference
 * time or absolute. The earliest and latest state times both equal that cold state time. No warm
 * state is searched, no transient states are used, and no cold state is inserted.
 */
package nl.ixvodex.fews.system.data.runs;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.RelativePeriod;

@Immutable
public final class ColdStateSelection implements StateSelection {
    @Nullable
    private final String coldStateGroupId;
    private final long relativeOrAbsoluteTime;
    private final boolean timeRelative;

	/**
	 * The time value is checked before any field is assigned, so a rejected value leaves no object
	 * behind.
	 */
	public ColdStateSelection(@Nullable String coldStateGroupId, long relativeOrAbsoluteTime, boolean timeRelative) {
        Arguments.require.notEqualsMinMax(relativeOrAbsoluteTime);

		this.coldStateGroupId = coldStateGroupId;
		this.relativeOrAbsoluteTime = relativeOrAbsoluteTime;
		this.timeRelative = timeRelative;
	}

	@Override
	public String toString() {
        String description = String.format("Cold state selection %s", coldStateGroupId);
        // A relative time is printed as a relative duration, while an absolute one is formatted as
        // a full date-time with %tc.
        if (timeRelative) return String.format("%s:%s", description, DateUtils.relativeTimeToString(relativeOrAbsoluteTime));
        else return String.format("%s:%tc", description, relativeOrAbsoluteTime);
    }

    @Override
    public StateSelectionType getType() {
        return StateSelectionType.COLD;
    }

    @Override
    public RelativePeriod getWarmStateRelativeSearchPeriod() {
        return RelativePeriod.NEVER;
    }

    @Override
    public boolean isSearchForTransientStates() {
        return false;
    }

    @Override
    public long getTransientStateExpiryTimeMillis() {
        // The expiry is never reached, which matches isSearchForTransientStates returning false.
        return Long.MAX_VALUE;
    }

	@Override
	public long getColdStateTime(long referenceTime) {
		return timeRelative ? (referenceTime + relativeOrAbsoluteTime) : relativeOrAbsoluteTime;
	}

    @Override
	public long getEarliestStateTime(long referenceTime) {
		return getColdStateTime(referenceTime);
	}

    @Override
	public long getLatestStateTime(long referenceTime) {
		return getColdStateTime(referenceTime);
	}

	@Override
	public boolean isInsertColdState() {
		return false;
	}

    @Override
    @Nullable
	public String getColdStateGroupId() {
		return coldStateGroupId;
	}

    public boolean isTimeRelative() {
        return timeRelative;
    }
}
