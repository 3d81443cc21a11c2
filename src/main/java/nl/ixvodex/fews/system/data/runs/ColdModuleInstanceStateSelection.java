/*
 * Selects a cold state at one fixed time relative to time zero, optionally tied to a cold state
 * group id, and never searches for warm states. The first constructor turns a time span before
 * time zero into a negative relative time. The other two constructors take the relative time
 * directly and reject Long.MIN_VALUE and Long.MAX_VALUE. The earliest, latest and cold state times
 * all return this single value.
 */
package nl.ixvodex.fews.system.data.runs;

import nl.ixvodex.fews.system.data.config.region.ColdModuleInstanceStateGroup;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.RelativePeriod;

public class ColdModuleInstanceStateSelection implements ModuleInstanceStateSelection {

	private final String coldStateGroupId;
	private final long relativeColdStateTime;

	public ColdModuleInstanceStateSelection(final ColdModuleInstanceStateGroup coldModuleInstanceStateGroup, final long timeSpanToTime0) {
        if (coldModuleInstanceStateGroup != null) {
			coldStateGroupId = coldModuleInstanceStateGroup.getId();
		} else {
			coldStateGroupId = null;
		}
        // Negated so that a span before time zero becomes a relative time. For example, a span of
        // 3600 is stored as -3600.
        this.relativeColdStateTime = -timeSpanToTime0;
	}

	public ColdModuleInstanceStateSelection(final String coldStateGroupId, final long relativeColdStateTime) {
        // Only this constructor requires a group id; the others may leave it null.
        if (coldStateGroupId == null) throw new IllegalArgumentException("coldStateGroupId == null");
        // Rejecting MIN_VALUE also keeps the negation in getTimeSpanToTime0 from overflowing,
        // since -Long.MIN_VALUE is Long.MIN_VALUE again.
        if (relativeColdStateTime == Long.MIN_VALUE) throw new IllegalArgumentException("relativeColdStateTime == Long.MIN_VALUE");
        if (relativeColdStateTime == Long.MAX_VALUE) throw new IllegalArgumentException("relativeColdStateTime == Long.MAX_VALUE");

        this.coldStateGroupId = coldStateGroupId;
		this.relativeColdStateTime = relativeColdStateTime;
	}

    public ColdModuleInstanceStateSelection(final long relativeColdStateTime) {
        if (relativeColdStateTime == Long.MIN_VALUE) throw new IllegalArgumentException("relativeColdStateTime == Long.MIN_VALUE");
        if (relativeColdStateTime == Long.MAX_VALUE) throw new IllegalArgumentException("relativeColdStateTime == Long.MAX_VALUE");

        this.coldStateGroupId = null;
        this.relativeColdStateTime = relativeColdStateTime;
    }


    @Override
	public String toString() {
		// A missing group id prints as "null".
		return "Cold state selection " + coldStateGroupId + ':' + DateUtils.relativeTimeToString(relativeColdStateTime);
	}

    @Override
	public RelativePeriod getWarmStateRelativeSearchPeriod() {
		// NEVER means no period is searched for warm states.
		return RelativePeriod.NEVER;
	}

	@Override
    public long getRelativeColdStateTime() {
		return relativeColdStateTime;
	}

	@Override
    public long getEarliestRelativeStateTime() {
		return relativeColdStateTime;
	}

	@Override
    public long getLatestRelativeStateTime() {
		return relativeColdStateTime;
	}

	@Override
    public boolean isInsertColdState() {
		return false;
	}

	@Override
	public String getColdStateGroupId() {
		return coldStateGroupId;
	}

	/**
	 * Inverse of the first constructor: a relative time of -3600 gives 3600.
	 */
	public long getTimeSpanToTime0() {
		return -relativeColdStateTime;
	}
	
}
