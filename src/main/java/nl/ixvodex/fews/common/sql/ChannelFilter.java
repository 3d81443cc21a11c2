/*
 * Holds one channel's immutable settings: its index, name, backing table, maximum age, synch
 * levels and a bitmask of behaviour flags. The constructor validates the arguments and derives
 * whether the channel is enabled. The flag accessors each test one bit of that mask. forNewMaxAge
 * makes a copy that differs only in maximum age, and toString renders a compact space-separated
 * description.
 */
package nl.ixvodex.fews.common.sql;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.StringJoiner;
import nl.ixvodex.util.TextUtils;

public final class ChannelFilter {
	public static final Clasz<ChannelFilter> clasz = Clasz.get(ChannelFilter.class);

	/**
	 * Each flag is a distinct power of two, so flags combine with bitwise OR; for example CONFIG |
	 * HIGH_PRIORITY gives 33, for which isConfig and isHighPriority both return true.
	 */
	public static final int CONFIG                                 =   1;
	public static final int FORECAST_TRIGGERED                     =   2;
	public static final int WAIT_FOR_PENDING_IN_PREVIOUS_CHANNELS  =   4;
	public static final int WAIT_FOR_PENDING_IN_PREVIOUS_CONFIG_CHANNELS = 8;
	public static final int INTERRUPTIBLE                          =  16;
	public static final int HIGH_PRIORITY                          =  32;
	public static final int SMALL_TABLE                            =  64;
	public static final int STATUS                                 = 128;

	private final int index;
	private final String name;
	private final boolean enabled;
	private final String table;
	private final long maxAge;
	private final int synchLevel;
	private final int firstIgnoredSynchLevel;
	private final int secondIgnoredSynchLevel;
	private final int flags;

	public ChannelFilter(int index,
						 String name,
						 boolean requestedEnabled,
						 String table,
						 long maxAge,
						 int synchLevel,
						 int firstIgnoredSynchLevel,
						 int secondIgnoredSynchLevel,
						 int flags) {
		// Rejects a null or empty name or table and a negative maxAge before any field is set, so
		// a constructed instance never holds those values.
		Arguments.require.notNullAndNotEmpty(name).notNullAndNotEmpty(table).notNegative(maxAge).min(-1, synchLevel);

		this.index = index;
		this.name = name;
		// A maxAge of zero passes validation but still disables the filter, whatever was
		// requested.
		this.enabled = requestedEnabled && maxAge > 0;
		this.table = table;
		this.maxAge = maxAge;
		this.synchLevel = synchLevel;
		this.firstIgnoredSynchLevel = firstIgnoredSynchLevel;
		this.secondIgnoredSynchLevel = secondIgnoredSynchLevel;
		this.flags = flags;
	}

	public int getIndex() {
		return index;
	}

	public String getName() {
		return name;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public String getTable() {
		return table;
	}

	public long getMaxAge() {
		return maxAge;
	}

	public int getSynchLevel() {
		return synchLevel;
	}

	public int getFirstIgnoredSynchLevel() {
		return firstIgnoredSynchLevel;
	}

	public int getSecondIgnoredSynchLevel() {
		return secondIgnoredSynchLevel;
	}

	public boolean isConfig() {
		return (flags & CONFIG) != 0;
	}

	public boolean isStatus() {
		return (flags & STATUS) != 0;
	}

	public boolean isForecastTriggered() {
		return (flags& FORECAST_TRIGGERED) != 0;
	}

	boolean isInterruptible() {
		return (flags& INTERRUPTIBLE) != 0;
	}

	public boolean isHighPriority() {
		return (flags& HIGH_PRIORITY) != 0;
	}

	boolean isWaitForPendingInPreviousChannels() {
		return (flags & WAIT_FOR_PENDING_IN_PREVIOUS_CHANNELS) != 0;
	}

	boolean isWaitForPendingInPreviousConfigChannels() {
		return (flags & WAIT_FOR_PENDING_IN_PREVIOUS_CONFIG_CHANNELS) != 0;
	}

	boolean isSmallTable() {
		return (flags & SMALL_TABLE) != 0;
	}

	/**
	 * The stored enabled value becomes the requested value of the copy. A copy made from a
	 * disabled filter therefore stays disabled even with a positive maxAge, and a new maxAge of 0
	 * disables it.
	 */
	ChannelFilter forNewMaxAge(long maxAge) {
		return new ChannelFilter(index, name, enabled, table, maxAge, synchLevel, firstIgnoredSynchLevel, secondIgnoredSynchLevel, flags);
	}

	public String toString() {
		// The bare table name is printed only when nothing else would be: no flags, name equal
		// to table, unlimited maxAge and synchLevel -1.
		if (flags == 0 && TextUtils.internEquals(name, table) && maxAge == Long.MAX_VALUE && synchLevel == -1)
			return table;

		// For table T, name N, synchLevel 2, maxAge Long.MAX_VALUE and flags CONFIG, this yields
		// "T N synchLevel=2 config": the name appears only when it differs from the table, and
		// maxAge only when it is limited.
		return StringJoiner.newSkipMissing(" ")
			.add(table)
			.addIf(!TextUtils.internEquals(table, name), name)
			.addIf(synchLevel != -1, "synchLevel=" + synchLevel)
			.addIf(maxAge != Long.MAX_VALUE, "maxAge=" + DateUtils.formatTimeSpanMillis(maxAge))
			.addIf(isConfig(), "config")
			.addIf(isForecastTriggered(), "forecast triggered")
			.addIf(isWaitForPendingInPreviousChannels(), "waitForPendingInPreviousChannels")
			.addIf(isWaitForPendingInPreviousConfigChannels(), "waitForPendingInPreviousConfigChannels")
			.addIf(isInterruptible(), "interruptible")
			.addIf(isHighPriority(), "highPriority")
			.toString();
	}
}
