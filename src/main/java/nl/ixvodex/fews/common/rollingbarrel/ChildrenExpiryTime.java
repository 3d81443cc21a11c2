/*
 * Per-key expiry record kept in a hash set, identified by a long key hash. It tracks the latest
 * expiry time offered so far and a one-shot processed flag. Its hash is derived from the key
 * exactly as ChildrenExpiryTimes.get derives it, so lookups and stored entries agree.
 */
package nl.ixvodex.fews.common.rollingbarrel;

import javax.annotation.Nullable;

import nl.ixvodex.util.Entry;

final class ChildrenExpiryTime extends Entry<ChildrenExpiryTime> {

	private final long primaryKeyHash;
	/**
	 * Starts at Long.MIN_VALUE so the first extendExpiryTime call always adopts its candidate.
	 */
	private long expiryTime = Long.MIN_VALUE;
	private boolean processed = false;

	ChildrenExpiryTime(long primaryKeyHash) {
		super(Entry.hash(Long.hashCode(primaryKeyHash)));
		this.primaryKeyHash = primaryKeyHash;
	}

	@Override
	public boolean fastEquals(@Nullable ChildrenExpiryTime that) {
		if (this == that) {
			return true;
		} else if (that == null) {
			return false;
		} else {
			// Equality rests on the key hash alone; expiry time and processed flag are ignored.
			return that.primaryKeyHash == primaryKeyHash;
		}
	}

	/**
	 * @return true if this was not already processed
	 */
	boolean markProcessed() {
		// One-shot flag: the first call returns true, every later call returns false.
		if (processed) {
			return false;
		}
		processed = true;
		return true;
	}

	long getPrimaryKeyHash() {
		return primaryKeyHash;
	}

	long extendExpiryTime(long candidateExpiryTime) {
		// Only moves forward: with current 500, a candidate of 300 leaves 500 and a candidate of
		// 800 gives 800.
		expiryTime = Math.max(expiryTime, candidateExpiryTime);
		return expiryTime;
	}

	@Override
	public String toString() {
		// %tc reads the long as epoch milliseconds.
		return String.format("expiry %tc", expiryTime);
	}

}
