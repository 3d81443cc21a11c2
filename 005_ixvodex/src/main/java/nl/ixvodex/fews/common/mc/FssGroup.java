/*
 * Describes one FssGroup of an mc: its id and display name, awake-count limits, sleep and
 * slot-release delays, suspension, priority, entry id and row id, all held in final fields.
 * Identity is split three ways: equals and hashCode use only rowId, compareTo orders by mc, id,
 * entryId and then rowId, and idEquals and contentEquals each compare a chosen subset of fields.
 */
package nl.ixvodex.fews.common.mc;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.TextUtils;

public class FssGroup implements Comparable<FssGroup> {
	public static final Clasz<FssGroup> clasz = Clasz.get(FssGroup.class);

	private final McDescriptor mc;
	private final long entryId;
	private final String id;
	private final String name;
	private final String description;
	private final boolean allowUnmapped;
	private final int minAwakeCount;
	private final int maxAwakeCount;
	private final long gotoSleepMillis;
	private final long releaseSlotsMillis;
	private final boolean suspended;
	private final int priority;
	private final long rowId;

	public FssGroup(final McDescriptor mc, final long entryId, final String id, final String name, final String description, final boolean allowUnmapped, final int minAwakeCount, final int maxAwakeCount, final long gotoSleepMillis, final long releaseSlotsMillis, final boolean suspended, final int priority, final long rowId) {
		// mc and id must be non-null and maxAwakeCount must pass the positive check; minAwakeCount
		// is not compared with maxAwakeCount.
		Arguments.require.notNull(mc).notNull(id).positive(maxAwakeCount);
		this.mc = mc;
		this.entryId = entryId;
		this.id = id;
		// A missing name falls back to the id, so name is non-null whenever id is, which idEquals
		// relies on when it calls name.equals.
		this.name = TextUtils.defaultIfNull(name, id);
		this.description = description;
		this.allowUnmapped = allowUnmapped;
		this.minAwakeCount = minAwakeCount;
		this.maxAwakeCount = maxAwakeCount;
		this.gotoSleepMillis = gotoSleepMillis;
		this.releaseSlotsMillis = releaseSlotsMillis;
		this.suspended = suspended;
		this.priority = priority;
		this.rowId = rowId;
	}

	public McDescriptor getMc() { return mc; }

	public long getEntryId() { return entryId; }

	public String getId() { return id; }

	public String getName() { return name; }

	public String getDescription() { return description; }

	public boolean isAllowUnmapped() { return allowUnmapped; }

	public int getMinAwakeCount() { return minAwakeCount; }

	public int getMaxAwakeCount() { return maxAwakeCount; }

	public long getGotoSleepMillis() { return gotoSleepMillis; }

	public long getReleaseSlotsMillis() { return releaseSlotsMillis; }

	public boolean isSuspended() { return suspended; }

	public int getPriority() { return priority; }

	public long getRowId() { return rowId; }

	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		final FssGroup fssGroup = (FssGroup) o;

		// Only rowId decides equality, so two groups with different mc or id but the same rowId
		// are equal and hash alike.
		return rowId == fssGroup.rowId;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit rowId into 32 bits by XOR of its halves; rowId (1L << 32) | 1 gives (1L
		// << 32) after the XOR, which casts to 0.
		return (int) (rowId ^ (rowId >>> 32));
	}

	@Override
	public int compareTo(final FssGroup right) {
		int cmp;
		// Because mc and id are compared first, two groups that are equal by rowId can still
		// compare non-zero.
		cmp = mc.compareTo(right.mc);
		if (cmp != 0) return cmp;
		cmp = id.compareTo(right.id);
		if (cmp != 0) return cmp;
		cmp = Long.compare(entryId, right.entryId);
		if (cmp != 0) return cmp;
		return Long.compare(rowId, right.rowId);
	}

	@Override
	public String toString() {
		return mc + " " + id;
	}

	/**
	 * Matches on mc, id and display name; the settings fields and both entryId and rowId are
	 * ignored.
	 */
	public boolean idEquals(final FssGroup that) {
		if (!this.mc.equals(that.mc)) return false;
		if (!this.id.equals(that.id)) return false;
		if (!this.name.equals(that.name)) return false;
		return true;
	}

	/**
	 * Compares mc and every configurable setting plus name and description, but not id, entryId or
	 * rowId.
	 */
	public boolean contentEquals(final FssGroup that) {
		if (!this.mc.equals(that.mc)) return false;
		if (this.allowUnmapped != that.allowUnmapped) return false;
		if (this.suspended != that.suspended) return false;
		if (this.priority != that.priority) return false;
		if (this.minAwakeCount != that.minAwakeCount) return false;
		if (this.maxAwakeCount != that.maxAwakeCount) return false;
		if (this.gotoSleepMillis != that.gotoSleepMillis) return false;
		if (this.releaseSlotsMillis != that.releaseSlotsMillis) return false;
		if (!TextUtils.equals(this.name, that.name)) return false;
		if (!TextUtils.equals(this.description, that.description)) return false;
		return true;
	}
}
