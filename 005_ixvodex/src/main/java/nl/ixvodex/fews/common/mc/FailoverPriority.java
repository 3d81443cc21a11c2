/*
 * Holds the failover priority and active flag of one mc id; priority and active can change after
 * construction while mcId cannot. Priorities must be zero or more, which both the constructor and
 * setPriority check.
 */
package nl.ixvodex.fews.common.mc;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.TextUtils;

public class FailoverPriority implements Comparable<FailoverPriority> {
	public static final Clasz<FailoverPriority> clasz = Clasz.get(FailoverPriority.class);

	private final String mcId;
	private int priority = 0;
	private boolean active = false;
	private long entryId;

	public FailoverPriority(final String mcId, final int priority, final boolean active) {
		// Without an entry id, Long.MIN_VALUE is stored in its place.
		this(mcId, Long.MIN_VALUE, priority, active);
	}

	public FailoverPriority(final String mcId, final long entryId, final int priority, final boolean active) {
		Arguments.require.isTrue(priority > -1);
		this.mcId = mcId;
		this.entryId = entryId;
		this.priority = priority;
		this.active = active;
	}

	@Override
	public String toString() {
		return mcId + ", priority=" + priority + ", active " + active;
	}

	public String getMcId() {
		return mcId;
	}

	public long getEntryId() {
		return entryId;
	}

	public int getPriority() {
		return priority;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(final boolean active) {
		this.active = active;
	}

	public void setPriority(final int value) {
		Arguments.require.isTrue(value > -1);
		this.priority = value;
	}

	/**
	 * Identity is the mc id alone, whatever the priority, active flag or entry id.
	 */
	public boolean idEquals(final FailoverPriority that) {
		if (!TextUtils.equals(this.mcId, that.mcId)) return false;
		return true;
	}

	/**
	 * Adds the priority to the mc id check; the active flag and the entry id are not compared.
	 */
	public boolean contentEquals(final FailoverPriority that) {
		if (!TextUtils.equals(this.mcId, that.mcId)) return false;
		if (this.priority != that.priority) return false;
		return true;
	}

	@Override
	public int compareTo(final FailoverPriority right) {
		int cmp = mcId.compareTo(right.mcId);
		if (cmp != 0) return cmp;
		// Subtraction cannot overflow here because both priorities are kept at zero or above.
		cmp = this.priority - right.priority;
		if (cmp != 0) return cmp;
		// Boolean ordering puts inactive (false) before active (true) when mc id and priority tie.
		return Boolean.valueOf(active).compareTo(Boolean.valueOf(right.active));
	}
}
